/*
 * Part of the stand-in for the app's back end: a customer's routes (start and destination with
 * coordinates) and the geometry behind matching: road miles and minutes from the coordinates, and
 * how much two routes overlap.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.Backend.*;
import static stubserver.Json.*;

class Routes {

    /** Roads are longer than the straight line between two points. */
    static final double ROAD_FACTOR = 1.25;
    static final double AVERAGE_MPH = 30;
    /** Two routes match when their starts and their destinations are each this close (road miles). */
    static final double MAX_GAP_MILES = 10;
    static final int MIN_OVERLAP_PERCENT = 20;

    private final Backend b;

    Routes(Backend backend) {
        b = backend;
        b.op("saveAddressForCustomer", this::save);
        b.arrayOp("getAddressInfoForCustomer", this::list);
        b.op("DeleteAddressForCustomer", this::delete);
    }

    private static Place place(JsonObject o) {
        Place p = new Place();
        if (o == null) {
            return p;
        }
        p.line1 = nz(str(o, "AddressLine1"));
        p.line2 = nz(str(o, "AddressLine2"));
        p.apt = nz(str(o, "AptNum"));
        p.city = nz(str(o, "City"));
        p.state = nz(str(o, "State"));
        p.country = nz(str(o, "Country"));
        p.zip = nz(str(o, "Zipcode"));
        p.lat = num(o, "Latitude");
        p.lng = num(o, "Longitude");
        return p;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    static Place place(JsonObject body, String key) {
        JsonObject o = object(body, key);
        return o == null ? null : place(o);
    }

    private JsonElement save(JsonObject body) {
        Customer c = b.customer(integer(body, "CustomerId"));
        if (c == null) {
            return status(NOT_FOUND);
        }
        String nick = str(body, "CommuteNickName");
        Place start = place(body, "StartingAddress");
        Place dest = place(body, "DestinationAddress");
        if (nick == null || nick.trim().isEmpty() || start == null || dest == null) {
            return status(BAD_REQUEST);
        }
        for (Route r : b.routesOf(c.id)) {
            if (r.nickName.equalsIgnoreCase(nick.trim())) {
                return status(DUPLICATE_ROUTE);
            }
        }
        Route r = new Route();
        r.id = b.newId();
        r.customerId = c.id;
        r.nickName = nick.trim();
        r.commuteType = str(body, "CommuteType");
        r.start = start;
        r.dest = dest;
        b.routes.put(r.id, r);
        return obj("ErrorCode", OK, "AddressId", r.id);
    }

    private JsonElement list(JsonObject body) {
        JsonArray a = new JsonArray();
        for (Route r : b.routesOf(integer(body, "CustomerId"))) {
            double miles = length(r);
            a.add(obj("AddressId", r.id, "CommuteNickName", r.nickName, "CommuteType", r.commuteType,
                    "CustomerId", r.customerId, "StartingAddress", r.start.json(true),
                    "DestinationAddress", r.dest.json(true),
                    "OriginToDestinationDistance", (int) Math.round(miles),
                    "OriginToDestinationDuration", minutes(miles)));
        }
        return a;
    }

    private JsonElement delete(JsonObject body) {
        Route r = b.route(integer(body, "CustomerId"), integer(body, "AddressId"));
        if (r == null) {
            return status(NOT_FOUND);
        }
        // The route's open schedules go with it; started rides stay as history.
        for (Schedule s : new java.util.ArrayList<>(b.schedules.values())) {
            if (s.addressId == r.id && !s.started && (s.share == null || !s.share.done())) {
                Schedules.remove(b, s);
            }
        }
        r.deleted = true;
        return status(OK);
    }

    // ---- geometry ----

    static double straightMiles(Place a, Place b) {
        double lat1 = Math.toRadians(a.lat);
        double lat2 = Math.toRadians(b.lat);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 3958.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static double roadMiles(Place a, Place b) {
        return straightMiles(a, b) * ROAD_FACTOR;
    }

    static double length(Route r) {
        return roadMiles(r.start, r.dest);
    }

    static int minutes(double roadMiles) {
        return (int) Math.max(1, Math.round(roadMiles / AVERAGE_MPH * 60));
    }

    /** How a route (or a start and destination) overlaps another customer's route. */
    static class Overlap {
        int percent;
        double miles;
        int extraDrive;
        int originMinutes;
        int destinationMinutes;
    }

    static Overlap overlap(Route mine, Route theirs) {
        return overlap(mine.start, mine.dest, theirs);
    }

    /**
     * Null when the starts or the destinations are more than MAX_GAP_MILES apart or the shared
     * part is under MIN_OVERLAP_PERCENT of my route. The shared part is the shorter route less
     * the two gaps; the percentage is of my route's length.
     */
    static Overlap overlap(Place start, Place dest, Route theirs) {
        double startGap = roadMiles(start, theirs.start);
        double destGap = roadMiles(dest, theirs.dest);
        if (startGap > MAX_GAP_MILES || destGap > MAX_GAP_MILES) {
            return null;
        }
        double mine = roadMiles(start, dest);
        double shared = Math.max(0, Math.min(mine, length(theirs)) - startGap - destGap);
        int percent = mine <= 0 ? 0 : (int) Math.min(100, Math.round(100 * shared / mine));
        if (percent < MIN_OVERLAP_PERCENT) {
            return null;
        }
        Overlap o = new Overlap();
        o.percent = percent;
        o.miles = round2(shared);
        o.extraDrive = (int) Math.round(startGap + destGap);
        o.originMinutes = (int) Math.round(startGap / AVERAGE_MPH * 60);
        o.destinationMinutes = (int) Math.round(destGap / AVERAGE_MPH * 60);
        return o;
    }
}
