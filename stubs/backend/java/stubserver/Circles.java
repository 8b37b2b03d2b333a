/*
 * Part of the stand-in for the app's back end: circles. Customers whose routes overlap can invite
 * each other; the invited one accepts (or declines), then the inviter confirms after meeting.
 * Each side sees the relation as a status: 101 can be invited, 102 confirmed, 103 invite sent,
 * 104 invitation received, 105 declined by me, 106 declined by the other member, 107 waiting for
 * the inviter's confirmation, 108 accepted by the other member and waiting for my confirmation.
 * Also a member's profile with ratings, and the search for routes near a start and destination.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Backend.*;
import static stubserver.Json.*;

class Circles {

    static class Match {
        final Route mine;
        final Route theirs;
        final Routes.Overlap overlap;

        Match(Route mine, Route theirs, Routes.Overlap overlap) {
            this.mine = mine;
            this.theirs = theirs;
            this.overlap = overlap;
        }
    }

    private final Backend b;

    Circles(Backend backend) {
        b = backend;
        b.arrayOp("GetCirclesDetails", this::details);
        b.op("InviteMemberToCircle", this::invite);
        b.op("ConfirmMemberToCircle", this::confirm);
        b.op("DeclineMemberInCircle", this::decline);
        b.op("GetConfirmedCustomerDetails", this::memberProfile);
        b.arrayOp("GetAvailableShare", this::availableShare);
    }

    Circle relation(int a, int other) {
        for (Circle c : b.circles) {
            if (c.involves(a, other)) {
                return c;
            }
        }
        return null;
    }

    static int memberStatus(Circle c, int me) {
        switch (c.state) {
            case Circle.INVITED:
                return c.inviter == me ? 103 : 104;
            case Circle.ACCEPTED:
                return c.inviter == me ? 108 : 107;
            case Circle.CONFIRMED:
                return 102;
            default:
                return c.declinedBy == me ? 105 : 106;
        }
    }

    /** For each other customer not yet in a circle with me, the best overlap of our routes. */
    List<Match> candidates(int me) {
        Map<Integer, Match> best = new LinkedHashMap<>();
        for (Route mine : b.routesOf(me)) {
            for (Route theirs : b.routes.values()) {
                if (theirs.deleted || theirs.customerId == me || relation(me, theirs.customerId) != null) {
                    continue;
                }
                Routes.Overlap ov = Routes.overlap(mine, theirs);
                Match m = best.get(theirs.customerId);
                if (ov != null && (m == null || ov.percent > m.overlap.percent)) {
                    best.put(theirs.customerId, new Match(mine, theirs, ov));
                }
            }
        }
        List<Match> list = new ArrayList<>(best.values());
        list.sort((x, y) -> y.overlap.percent - x.overlap.percent);
        return list;
    }

    /** The leaving time of the route owner's next leg of this type, or "". */
    String nextTime(Route route, int type) {
        Schedule next = null;
        for (Schedule s : b.schedules.values()) {
            if (s.addressId == route.id && s.type == type && !s.date.isBefore(LocalDate.now())
                    && (next == null || Schedules.BY_DATE_AND_TIME.compare(s, next) < 0)) {
                next = s;
            }
        }
        return next == null ? "" : Schedules.time(next.time);
    }

    static float average(Customer c) {
        float sum = 0;
        for (float r : c.ratings.values()) {
            sum += r;
        }
        return c.ratings.isEmpty() ? 0 : sum / c.ratings.size();
    }

    /** RatingModel of a customer, seen by me. */
    static JsonObject rating(int me, Customer rated) {
        Float mine = rated.ratings.get(me);
        return obj("AlreadyRatedByMe", mine != null, "AverageRating", average(rated),
                "NumberOfUsers", rated.ratings.size(), "RatingGivenByMe", mine == null ? 0f : mine);
    }

    /** A member as CirclesModel reads it. */
    private JsonObject member(int me, int status, int myAddressId, Route theirs, Routes.Overlap ov) {
        Customer other = b.customer(theirs.customerId);
        return obj("Status", status, "SharedCustomerId", other.id, "SharedCustomerName", other.name(),
                "AddressId", myAddressId, "SharedCustomerAddressId", theirs.id,
                "Overlap", ov == null ? 0 : ov.percent, "OverlapMiles", ov == null ? 0 : ov.miles,
                "ExtraDrive", String.valueOf(ov == null ? 0 : ov.extraDrive),
                "StartTime", nextTime(theirs, 0), "ReturnTime", nextTime(theirs, 1),
                "ProfileImageURL", other.imageUrl, "Organization", other.organization, "Occupation", other.occupation,
                "OverallRating", rating(me, other), "VehicleDetails", b.vehicleJson(other, false));
    }

    private JsonElement details(JsonObject body) {
        int me = integer(body, "CustomerId");
        JsonArray out = new JsonArray();
        if (b.customer(me) == null) {
            return out;
        }
        for (Circle c : b.circles) {
            if (c.inviter != me && c.invitee != me) {
                continue;
            }
            Route mine = b.routes.get(c.addressOf(me));
            Route theirs = b.routes.get(c.addressOf(c.other(me)));
            if (theirs == null) {
                continue;
            }
            Routes.Overlap ov = mine == null ? null : Routes.overlap(mine, theirs);
            out.add(member(me, memberStatus(c, me), c.addressOf(me), theirs, ov));
        }
        for (Match m : candidates(me)) {
            out.add(member(me, 101, m.mine.id, m.theirs, m.overlap));
        }
        return out;
    }

    private JsonElement invite(JsonObject body) {
        Customer me = b.customer(integer(body, "CustomerId"));
        Customer other = b.customer(integer(body, "SharedCustomerId"));
        Route mine = me == null ? null : b.route(me.id, integer(body, "AddressId"));
        if (mine == null || other == null || other == me) {
            return status(NOT_FOUND);
        }
        Circle c = relation(me.id, other.id);
        if (c != null && c.state == Circle.INVITED && c.invitee == me.id) {
            c.state = Circle.ACCEPTED;
            return status(OK);
        }
        if (c != null && c.state != Circle.DECLINED) {
            return status(OK);
        }
        Route theirs = b.route(other.id, integer(body, "SharedCustomerAddressId"));
        if (theirs == null) {
            // The app does not always say which route of the other member; take the best match.
            int bestPercent = -1;
            for (Route r : b.routesOf(other.id)) {
                Routes.Overlap ov = Routes.overlap(mine, r);
                int percent = ov == null ? 0 : ov.percent;
                if (percent > bestPercent) {
                    bestPercent = percent;
                    theirs = r;
                }
            }
        }
        if (theirs == null) {
            return status(NOT_FOUND);
        }
        if (c == null) {
            c = new Circle();
            b.circles.add(c);
        }
        c.inviter = me.id;
        c.invitee = other.id;
        c.inviterAddressId = mine.id;
        c.inviteeAddressId = theirs.id;
        c.state = Circle.INVITED;
        c.declinedBy = 0;
        return status(OK);
    }

    private JsonElement confirm(JsonObject body) {
        int me = integer(body, "CustomerId");
        Circle c = relation(me, integer(body, "SharedCustomerId"));
        if (c == null) {
            return status(NOT_FOUND);
        }
        if (c.state == Circle.INVITED && c.invitee == me) {
            c.state = Circle.ACCEPTED;
        } else if (c.state == Circle.ACCEPTED && c.inviter == me) {
            c.state = Circle.CONFIRMED;
        } else if (c.state == Circle.DECLINED && c.declinedBy == me) {
            // Changing one's mind: the step that was declined is taken after all.
            c.state = c.invitee == me ? Circle.ACCEPTED : Circle.CONFIRMED;
            c.declinedBy = 0;
        } else if (c.state != Circle.CONFIRMED) {
            return status(NOT_AVAILABLE);
        }
        return status(OK);
    }

    private JsonElement decline(JsonObject body) {
        int me = integer(body, "CustomerId");
        Circle c = relation(me, integer(body, "SharedCustomerId"));
        if (c == null) {
            return status(NOT_FOUND);
        }
        c.state = Circle.DECLINED;
        c.declinedBy = me;
        return status(OK);
    }

    private JsonElement memberProfile(JsonObject body) {
        Customer me = b.customer(integer(body, "CustomerId"));
        Customer other = b.customer(integer(body, "SharedCustomerId"));
        if (me == null || other == null) {
            return status(NOT_FOUND);
        }
        Route mine = b.routes.get(integer(body, "CustomerAddressId"));
        Route theirs = b.routes.get(integer(body, "SharedCustomerAddressId"));
        if (theirs == null || theirs.customerId != other.id) {
            List<Route> list = b.routesOf(other.id);
            theirs = list.isEmpty() ? null : list.get(0);
        }
        Routes.Overlap ov = mine == null || theirs == null || mine.customerId != me.id ? null : Routes.overlap(mine, theirs);
        LocalDate date = Schedules.date(str(body, "Date"));
        String overlapStatus = null;
        if (date != null) {
            for (Schedule s : b.schedules.values()) {
                if (s.customerId == me.id && s.date.equals(date) && s.share != null
                        && s.partner().customerId == other.id) {
                    overlapStatus = "Sharing a ride on " + Schedules.DATE_OUT.format(date);
                }
            }
        }
        Circle c = relation(me.id, other.id);
        if (overlapStatus == null) {
            overlapStatus = c != null && c.state == Circle.CONFIRMED ? "In your circle" : "Not in your circle";
        }
        return obj("ErrorCode", OK, "ProfileImageURL", other.imageUrl, "PhoneNumber", other.phone,
                "CountryCode", other.countryCode, "Organization", other.organization, "Occupation", other.occupation,
                "ExtraDrive", ov == null ? 0 : ov.extraDrive, "OverlapMiles", ov == null ? 0 : ov.miles,
                "OverlapPercentage", ov == null ? 0 : ov.percent, "OverlapStatus", overlapStatus,
                "OverallRating", rating(me.id, other), "VehicleDetails", b.vehicleJson(other, true),
                "OriginAddress", theirs == null ? null : theirs.start.json(false),
                "DestinationAddress", theirs == null ? null : theirs.dest.json(false));
    }

    private JsonElement availableShare(JsonObject body) {
        Place start = Routes.place(body, "StartingAddress");
        Place dest = Routes.place(body, "DestinationAddress");
        List<JsonObject> found = new ArrayList<>();
        List<Integer> percents = new ArrayList<>();
        if (start != null && dest != null) {
            for (Route r : b.routes.values()) {
                Routes.Overlap ov = r.deleted ? null : Routes.overlap(start, dest, r);
                if (ov != null) {
                    int i = 0;
                    while (i < percents.size() && percents.get(i) >= ov.percent) {
                        i++;
                    }
                    percents.add(i, ov.percent);
                    found.add(i, member(0, 101, 0, r, ov));
                }
            }
        }
        return arr(found);
    }
}
