/*
 * Part of the stand-in for the app's back end: schedules (one leg per date, route and direction,
 * driving or riding), their conflicts (a customer has one leg per date and direction; saving
 * another one answers 1012 unless the app sends Override), the matches on a route for a date
 * range, and sharing or cancelling a ride between two schedules.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static stubserver.Backend.*;
import static stubserver.Json.*;

/**
 * Registers its handlers with the Backend in the constructor and keeps every leg in b.schedules.
 * Saving and sharing apply the same conflict rule: they refuse unless Override is set and no
 * conflicting leg has a started ride, and otherwise they drop the other legs and unshare the
 * matched one. Unshare clears the Share on both partners, so neither leg keeps a half-linked ride.
 */
class Schedules {

    static final DateTimeFormatter DATE_IN = DateTimeFormatter.ofPattern("M/d/yyyy");
    /** The app's own date strings pad only the month ("03/5/2024") and compare them as text. */
    static final DateTimeFormatter DATE_OUT = DateTimeFormatter.ofPattern("MM/d/yyyy");
    static final DateTimeFormatter TIME_IN = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("h:mm a").toFormatter(Locale.US);
    static final DateTimeFormatter TIME_OUT = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    static final Comparator<Schedule> BY_DATE_AND_TIME =
            Comparator.comparing((Schedule s) -> s.date).thenComparing(s -> s.time);

    private final Backend b;

    Schedules(Backend backend) {
        b = backend;
        b.arrayOp("SaveScheduleData", this::save);
        b.op("GetScheduleData", this::get);
        b.arrayOp("DeleteSchedule", this::delete);
        b.op("GetSharedScheduleCustomers", this::matches);
        b.op("ShareRide", this::share);
        b.op("CancelScheduledRide", this::cancel);
    }

    static LocalDate date(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return LocalDate.parse(text.trim().split(" ")[0], DATE_IN);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static LocalTime time(String text) {
        if (text == null) {
            return null;
        }
        try {
            return LocalTime.parse(text.trim(), TIME_IN);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String time(LocalTime t) {
        return TIME_OUT.format(t);
    }

    /** A leg's ride has started when its owner started it or the ride it shares was paid. */
    static boolean rideStarted(Schedule s) {
        return s.started || (s.share != null && s.share.done());
    }

    static void unshare(Schedule s) {
        Schedule partner = s.partner();
        if (partner != null) {
            partner.share = null;
        }
        s.share = null;
    }

    static void remove(Backend b, Schedule s) {
        unshare(s);
        b.schedules.remove(s.id);
    }

    private Schedule create(int customerId, int addressId, LocalDate date, int type) {
        Schedule s = new Schedule();
        s.id = b.newId();
        s.customerId = customerId;
        s.addressId = addressId;
        s.date = date;
        s.type = type;
        b.schedules.put(s.id, s);
        return s;
    }

    /** A schedule as MyScheduleModel reads it. */
    static JsonObject json(Schedule s) {
        boolean started = rideStarted(s);
        return obj("ScheduleId", s.id, "CustomerId", s.customerId, "AddressId", s.addressId,
                "ScheduleDate", DATE_OUT.format(s.date), "ScheduleType", s.type, "LeavingTime", time(s.time),
                "DrivingMode", s.mode, "ScheduleStatus", s.status(), "StartingRideStarted", started,
                "ReturningRideStarted", started && s.type == 1, "LinkedScheduleId", s.linkedId,
                "SharingScheduleForAddressId", s.share == null ? 0 : s.addressId);
    }

    /** One schedule that could not be saved, with the schedules it conflicts with. */
    private JsonObject conflict(Route route, String date, int type, LocalTime time, List<Schedule> conflicts) {
        JsonArray list = new JsonArray();
        for (Schedule s : conflicts) {
            list.add(obj("ScheduleId", s.id, "AddressId", s.addressId, "CommuteNickName", b.routeName(s.addressId),
                    "LeavingTime", time(s.time), "ScheduleDate", date, "StartingRideStarted", rideStarted(s),
                    "ScheduleStatus", s.status(), "ScheduledType", s.type));
        }
        return obj("ErrorCode", SCHEDULE_CONFLICT, "AddressId", route.id, "CommuteNickName", route.nickName,
                "ScheduleDate", date, "ScheduleType", type, "LeavingTime", time(time), "ScheduleStatus", 1,
                "StartingRideStarted", false, "ConflictingSchedules", list);
    }

    private static boolean anyStarted(List<Schedule> list) {
        for (Schedule s : list) {
            if (rideStarted(s)) {
                return true;
            }
        }
        return false;
    }

    private JsonElement save(JsonObject body) {
        Customer c = b.customer(integer(body, "CustomerId"));
        Route route = c == null ? null : b.route(c.id, integer(body, "AddressId"));
        JsonArray out = new JsonArray();
        if (route == null) {
            out.add(status(NOT_FOUND));
            return out;
        }
        for (JsonElement e : array(body, "Schedule")) {
            JsonObject item = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String rawDate = str(item, "ScheduleDate");
            LocalDate d = date(rawDate);
            LocalTime t = time(str(item, "LeavingTime"));
            int type = integer(item, "ScheduleType");
            int mode = integer(item, "DrivingMode") == 2 ? 2 : 1;
            if (d == null || t == null || (type != 0 && type != 1)) {
                out.add(obj("ErrorCode", BAD_REQUEST, "ScheduleDate", rawDate));
                continue;
            }
            Schedule same = b.scheduleOn(c.id, route.id, d, type);
            List<Schedule> conflicts = new ArrayList<>();
            for (Schedule s : b.schedulesOn(c.id, d, type)) {
                if (s != same) {
                    conflicts.add(s);
                }
            }
            // Changing a shared or started leg on this route would break its ride.
            if (same != null && (rideStarted(same) || (same.share != null && (!same.time.equals(t) || same.mode != mode)))) {
                conflicts.add(same);
            }
            if (!conflicts.isEmpty()) {
                if (!bool(item, "Override") || anyStarted(conflicts)) {
                    out.add(conflict(route, rawDate, type, t, conflicts));
                    continue;
                }
                for (Schedule s : conflicts) {
                    if (s == same) {
                        unshare(s);
                    } else {
                        remove(b, s);
                    }
                }
            }
            if (same == null) {
                same = create(c.id, route.id, d, type);
            }
            same.time = t;
            same.mode = mode;
            if (str(item, "LinkedScheduleId") != null) {
                same.linkedId = str(item, "LinkedScheduleId");
            }
            out.add(obj("ErrorCode", OK, "ScheduleId", String.valueOf(same.id), "AddressId", route.id,
                    "CommuteNickName", route.nickName, "ScheduleDate", rawDate, "ScheduleType", type,
                    "LeavingTime", time(t), "ScheduleStatus", same.status(), "StartingRideStarted", false));
        }
        return out;
    }

    static LocalDate from(JsonObject body) {
        LocalDate d = date(str(body, "Date"));
        return d == null ? LocalDate.now() : d;
    }

    static int days(JsonObject body) {
        int n = integer(body, "NumberOfDays");
        return n > 0 ? n : 30;
    }

    private JsonElement get(JsonObject body) {
        Customer c = b.customer(integer(body, "CustomerId"));
        Route route = c == null ? null : b.route(c.id, integer(body, "AddressId"));
        if (route == null) {
            return obj("ErrorCode", NOT_FOUND, "Schedules", new JsonArray());
        }
        LocalDate from = from(body);
        LocalDate to = from.plusDays(days(body));
        List<Schedule> list = new ArrayList<>();
        for (Schedule s : b.schedules.values()) {
            if (s.addressId == route.id && !s.date.isBefore(from) && s.date.isBefore(to)) {
                list.add(s);
            }
        }
        list.sort(BY_DATE_AND_TIME);
        JsonArray out = new JsonArray();
        for (Schedule s : list) {
            out.add(json(s));
        }
        return obj("ErrorCode", OK, "AvailableMiles", (int) c.miles,
                "Distance", (int) Math.round(Routes.length(route)), "Schedules", out);
    }

    private JsonElement delete(JsonObject body) {
        int customerId = integer(body, "CustomerId");
        JsonArray out = new JsonArray();
        for (JsonElement e : array(body, "Schedule")) {
            int id = e.isJsonObject() ? integer(e.getAsJsonObject(), "ScheduleId") : 0;
            Schedule s = b.schedules.get(id);
            int code;
            if (s == null || s.customerId != customerId) {
                code = NOT_FOUND;
            } else if (rideStarted(s)) {
                code = RIDE_STARTED;
            } else {
                remove(b, s);
                code = OK;
            }
            out.add(obj("ErrorCode", code, "ScheduleId", id));
        }
        return out;
    }

    private JsonElement cancel(JsonObject body) {
        Schedule s = b.schedules.get(integer(body, "CustomerScheduleId"));
        int partnerId = integer(body, "SharedCustomerScheduleId");
        if (s == null || s.share == null || (partnerId > 0 && s.partner().id != partnerId)) {
            return status(NOT_FOUND);
        }
        if (rideStarted(s) || s.partner().started) {
            return status(RIDE_STARTED);
        }
        unshare(s);
        return status(OK);
    }

    /** Another customer's leg as SharedCustomerDetails reads it, seen by me. */
    private JsonObject matchJson(Customer me, Schedule theirs, Route theirRoute, Routes.Overlap ov) {
        Customer other = b.customer(theirs.customerId);
        boolean withMe = theirs.share != null && theirs.partner().customerId == me.id;
        int status = theirs.share != null ? 2 : rideStarted(theirs) ? 3 : 1;
        double spent;
        double earned;
        if (withMe) {
            boolean iRide = theirs.partner().isRider();
            spent = iRide ? theirs.share.spent : 0;
            earned = iRide ? 0 : theirs.share.earned;
        } else {
            spent = theirs.mode == 1 ? round2(ov.miles * MILES_BUY_RATE) : 0;
            earned = theirs.mode == 2 ? round2(ov.miles * MILES_SELL_RATE) : 0;
        }
        return obj("CustomerId", other.id, "AddressId", theirRoute.id, "ScheduleId", theirs.id, "Name", other.name(),
                "ProfileImageURL", other.imageUrl, "DrivingMode", theirs.mode, "ScheduleStatus", status,
                "ScheduleType", theirs.type, "Starting_time", time(theirs.time), "OverlapPercentage", ov.percent,
                "OverlapMiles", ov.miles, "ExtraDrive", ov.extraDrive, "OriginDuration", ov.originMinutes,
                "DestinationDuration", ov.destinationMinutes, "SharedWithMe", withMe,
                "StartingRideStarted", rideStarted(theirs), "Spent", spent, "Earned", earned,
                "VehicleDetails", b.vehicleJson(other, false));
    }

    private JsonElement matches(JsonObject body) {
        Customer me = b.customer(integer(body, "CustomerId"));
        Route route = me == null ? null : b.route(me.id, integer(body, "AddressId"));
        if (route == null) {
            return obj("ErrorCode", NOT_FOUND, "AvailableMiles", me == null ? 0 : me.miles, "Distance", 0,
                    "Schedules", new JsonArray());
        }
        List<Route> others = new ArrayList<>();
        List<Routes.Overlap> overlaps = new ArrayList<>();
        for (Route r : b.routes.values()) {
            Routes.Overlap ov = r.deleted || r.customerId == me.id ? null : Routes.overlap(route, r);
            if (ov != null) {
                others.add(r);
                overlaps.add(ov);
            }
        }
        LocalDate from = from(body);
        JsonArray days = new JsonArray();
        for (LocalDate d = from; d.isBefore(from.plusDays(days(body))); d = d.plusDays(1)) {
            JsonArray details = new JsonArray();
            for (int type = 0; type <= 1; type++) {
                Schedule mine = b.scheduleOn(me.id, route.id, d, type);
                JsonArray list = new JsonArray();
                for (int i = 0; i < others.size(); i++) {
                    Schedule theirs = b.scheduleOn(others.get(i).customerId, others.get(i).id, d, type);
                    if (theirs != null) {
                        list.add(matchJson(me, theirs, others.get(i), overlaps.get(i)));
                    }
                }
                if (mine != null || list.size() > 0) {
                    details.add(obj("ScheduleType", type, "MySchedule", mine == null ? null : json(mine),
                            "SharedCustomerDetails", list));
                }
            }
            if (details.size() > 0) {
                days.add(obj("ScheduleDate", DATE_OUT.format(d), "ScheduleDetails", details));
            }
        }
        return obj("ErrorCode", OK, "AvailableMiles", me.miles, "Distance", (int) Math.round(Routes.length(route)),
                "Schedules", days);
    }

    private JsonElement share(JsonObject body) {
        JsonObject my = object(body, "MySchedule");
        JsonObject their = object(body, "SharedCustomerSchedule");
        LocalDate d = date(str(body, "Date"));
        if (my == null || their == null || d == null) {
            return status(BAD_REQUEST);
        }
        Customer me = b.customer(integer(my, "CustomerId"));
        Customer other = b.customer(integer(their, "CustomerId"));
        Route myRoute = me == null ? null : b.route(me.id, integer(my, "AddressId"));
        Route theirRoute = other == null ? null : b.route(other.id, integer(their, "AddressId"));
        int type = integer(their, "ScheduleType");
        Schedule theirs = theirRoute == null ? null : b.scheduleOn(other.id, theirRoute.id, d, type);
        if (myRoute == null || theirs == null || me == other) {
            return status(NOT_FOUND);
        }
        Routes.Overlap ov = Routes.overlap(myRoute, theirRoute);
        if (theirs.share != null || rideStarted(theirs) || ov == null) {
            return status(NOT_AVAILABLE);
        }
        Schedule mine = b.scheduleOn(me.id, myRoute.id, d, type);
        List<Schedule> conflicts = new ArrayList<>();
        for (Schedule s : b.schedulesOn(me.id, d, type)) {
            if (s != mine || s.share != null || rideStarted(s)) {
                conflicts.add(s);
            }
        }
        if (!conflicts.isEmpty()) {
            if (!bool(body, "Override") || anyStarted(conflicts)) {
                JsonArray list = new JsonArray();
                list.add(conflict(myRoute, DATE_OUT.format(d), type, theirs.time, conflicts));
                return obj("ErrorCode", SCHEDULE_CONFLICT, "ConflictingSchedules", list);
            }
            for (Schedule s : conflicts) {
                if (s == mine) {
                    unshare(s);
                } else {
                    remove(b, s);
                }
            }
        }
        if (mine == null) {
            mine = create(me.id, myRoute.id, d, type);
            mine.linkedId = str(my, "LinkedScheduleId");
            mine.time = theirs.time;
            mine.mode = 3 - theirs.mode;
        } else if (bool(body, "UpdateMySchedule") || mine.mode == theirs.mode) {
            mine.time = theirs.time;
            mine.mode = 3 - theirs.mode;
        }
        Share share = new Share();
        share.rider = mine.mode == 2 ? mine : theirs;
        share.driver = mine.mode == 2 ? theirs : mine;
        share.miles = ov.miles;
        share.spent = round2(ov.miles * MILES_BUY_RATE);
        share.earned = round2(ov.miles * MILES_SELL_RATE);
        share.overlap = ov.percent;
        mine.share = share;
        theirs.share = share;
        return status(OK);
    }
}
