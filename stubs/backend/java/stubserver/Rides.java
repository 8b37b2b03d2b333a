/*
 * Part of the stand-in for the app's back end: shared rides seen as rides (today's rides that can
 * be started, one ride's details, starting a ride with the rider's payment through the Stripe
 * stand-in, a Razorpay payment id or the rider's miles, past rides) and the home dashboard
 * (upcoming rides, miles and savings, members to invite, the customer's miles).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static stubserver.Backend.*;
import static stubserver.Json.*;

class Rides {

    /** A ride still counts as upcoming this long after its leaving time. */
    static final int GRACE_MINUTES = 60;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    private final Backend b;

    Rides(Backend backend) {
        b = backend;
        b.arrayOp("GetUpcomingRides", this::upcoming);
        b.op("GetRideInfo", this::rideInfo);
        b.op("StartRide", this::start);
        b.arrayOp("GetPastRides", this::past);
        b.op("GetDashboardDetails", this::dashboard);
    }

    /** Shared legs of the customer, not yet started by them, from today (and now) on. */
    private List<Schedule> upcomingLegs(int customerId, JsonObject body, boolean todayOnly) {
        LocalDate today = Schedules.from(body);
        LocalTime now = Schedules.time(str(body, "CurrentTime"));
        List<Schedule> list = new ArrayList<>();
        for (Schedule s : b.schedules.values()) {
            if (s.customerId != customerId || s.share == null || s.started || s.date.isBefore(today)
                    || (todayOnly && !s.date.equals(today))) {
                continue;
            }
            if (s.date.equals(today) && now != null
                    && s.time.toSecondOfDay() / 60 < now.toSecondOfDay() / 60 - GRACE_MINUTES) {
                continue;
            }
            list.add(s);
        }
        list.sort(Schedules.BY_DATE_AND_TIME);
        return list;
    }

    /** A shared leg as UpcomingRidesModel reads it. */
    private JsonObject rideJson(Schedule s) {
        Share share = s.share;
        Schedule p = s.partner();
        Customer other = b.customer(p.customerId);
        // Pick-up and drop-off are on the rider's route, reversed on the way back.
        Route riderRoute = b.routes.get(share.rider.addressId);
        Place pickup = s.type == 0 ? riderRoute.start : riderRoute.dest;
        Place drop = s.type == 0 ? riderRoute.dest : riderRoute.start;
        return obj("CustomerScheduleId", s.id, "SharedCustomerScheduleId", p.id, "SharedCustomerId", other.id,
                "SharedCustomerName", other.name(), "ProfileImageURL", other.imageUrl,
                "PhoneNumber", other.phone, "CountryCode", other.countryCode, "DrivingMode", p.mode,
                "RideType", s.type, "ScheduledTime", Schedules.time(s.time), "Miles", share.miles,
                "Spent", s.isRider() ? share.spent : 0, "Earned", s.isRider() ? 0 : share.earned,
                "SharedCustomerStartedRide", p.started, "StartScreenShownToCustomer", s.startScreenShown,
                "StartScreenShownToSharedCustomer", p.startScreenShown,
                "StartingAddress", pickup.json(true), "DestinationAddress", drop.json(true),
                "VehicleDetails", b.vehicleJson(b.customer(share.driver.customerId), true));
    }

    private JsonElement upcoming(JsonObject body) {
        JsonArray out = new JsonArray();
        for (Schedule s : upcomingLegs(integer(body, "CustomerId"), body, true)) {
            out.add(rideJson(s));
            s.startScreenShown = true;
        }
        return out;
    }

    private JsonElement rideInfo(JsonObject body) {
        Schedule s = b.schedules.get(integer(body, "CustomerScheduleId"));
        if (s == null || s.share == null) {
            return status(NOT_FOUND);
        }
        JsonObject o = rideJson(s);
        o.addProperty("ErrorCode", OK);
        return o;
    }

    private JsonElement start(JsonObject body) {
        Schedule s = b.schedules.get(integer(body, "CustomerScheduleId"));
        int partnerId = integer(body, "SharedCustomerScheduleId");
        if (s == null || s.share == null || (partnerId > 0 && s.partner().id != partnerId)) {
            return status(NOT_FOUND);
        }
        if (s.started) {
            return status(OK);
        }
        if (s.isRider()) {
            Customer rider = b.customer(s.customerId);
            String source = str(body, "Source");
            String paymentId = str(body, "PaymentId");
            if (source != null && !source.isEmpty()) {
                String charge = b.stripe.charge(rider.stripeCustomerId, source,
                        Math.round(s.share.spent * 100), "Ride " + s.id);
                if (charge == null) {
                    return status(CHARGE_FAILED);
                }
                s.share.payment = charge;
            } else if (paymentId != null && !paymentId.isEmpty()) {
                s.share.payment = paymentId;
            } else if (rider.miles >= s.share.miles) {
                rider.miles = round2(rider.miles - s.share.miles);
                s.share.payment = "miles";
            } else {
                return status(CHARGE_FAILED);
            }
        }
        s.started = true;
        return status(OK);
    }

    /** Legs of the customer whose ride has been paid, newest first. */
    private List<Schedule> doneLegs(int customerId) {
        List<Schedule> list = new ArrayList<>();
        for (Schedule s : b.schedules.values()) {
            if (s.customerId == customerId && s.share != null && s.share.done()) {
                list.add(s);
            }
        }
        list.sort(Schedules.BY_DATE_AND_TIME.reversed());
        return list;
    }

    private JsonElement past(JsonObject body) {
        List<Schedule> legs = doneLegs(integer(body, "CustomerId"));
        int size = integer(body, "NumberOfRecords") > 0 ? integer(body, "NumberOfRecords") : 10;
        int page = Math.max(1, integer(body, "PageNumber"));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(legs.size(), page * size); i++) {
            Schedule s = legs.get(i);
            Schedule p = s.partner();
            out.add(obj("RideDate", DAY.format(s.date), "RideTime", Schedules.time(s.time),
                    "RouteName", b.routeName(s.addressId), "SharedCustomerDrivingMode", p.mode,
                    "SharedCustomerName", b.customer(p.customerId).name(),
                    "Earned", s.isRider() ? 0 : s.share.earned, "Spent", s.isRider() ? s.share.spent : 0,
                    "SharedDistance", s.share.miles, "ScheduleType", s.type));
        }
        return out;
    }

    private JsonElement dashboard(JsonObject body) {
        Customer c = b.customer(integer(body, "CustomerId"));
        if (c == null) {
            return status(NOT_FOUND);
        }
        JsonArray upcoming = new JsonArray();
        double planned = 0;
        for (Schedule s : upcomingLegs(c.id, body, false)) {
            Schedule p = s.partner();
            Customer other = b.customer(p.customerId);
            Schedule back = s.type == 0 ? b.scheduleOn(c.id, s.addressId, s.date, 1) : null;
            upcoming.add(obj("Date", DAY.format(s.date) + " 12:00:00 AM", "StartTime", Schedules.time(s.time),
                    "ReturnTime", back == null ? "" : Schedules.time(back.time), "RouteName", b.routeName(s.addressId),
                    "CustomerAddressId", s.addressId, "SharedCustomerAddressId", p.addressId,
                    "SharedCustomerId", other.id, "SharedCustomerName", other.name(),
                    "DrivingMode", p.mode == 1 ? "Driver" : "Rider", "ProfileImageURL", other.imageUrl,
                    "CustomerStartedStartingRide", s.started && s.type == 0,
                    "CustomerStartedReturningRide", s.started && s.type == 1,
                    "CustomerScheduleId", s.id, "SharedCustomerScheduleId", p.id,
                    "Spent", s.isRider() ? s.share.spent : 0, "Earned", s.isRider() ? 0 : s.share.earned,
                    "ScheduleType", s.type, "SharedMiles", s.share.miles));
            if (s.isRider() && !s.share.done()) {
                planned += s.share.miles;
            }
        }
        int rides = 0;
        double miles = 0;
        double spent = 0;
        double earned = 0;
        double savings = 0;
        for (Schedule s : doneLegs(c.id)) {
            rides++;
            miles += s.share.miles;
            if (s.isRider()) {
                spent += s.share.spent;
                savings += s.share.miles * DRIVING_COST_PER_MILE - s.share.spent;
            } else {
                earned += s.share.earned;
                savings += s.share.earned;
            }
        }
        JsonArray members = new JsonArray();
        for (Circles.Match m : b.circlesOps.candidates(c.id)) {
            Customer other = b.customer(m.theirs.customerId);
            members.add(obj("AddressId", m.mine.id, "SharedCustomerAddressId", m.theirs.id,
                    "SharedCustomerId", other.id, "SharedCustomerName", other.name(),
                    "ExtraDrive", String.valueOf(m.overlap.extraDrive), "VehicleDetails", b.vehicleJson(other, false),
                    "StartTime", b.circlesOps.nextTime(m.theirs, 0), "ReturnTime", b.circlesOps.nextTime(m.theirs, 1),
                    "ProfileImageURL", other.imageUrl, "rating", Math.round(Circles.average(other)),
                    "Overlap", m.overlap.percent, "CommuteNickName", m.mine.nickName,
                    "OverlapMiles", m.overlap.miles, "Organization", other.organization,
                    "Occupation", other.occupation));
        }
        JsonObject o = obj("ErrorCode", OK, "UpcomingRides", upcoming,
                "DashboardMilesAndSavings", obj("NumberOfRides", rides, "SharedMiles", round2(miles),
                        "Spent", round2(spent), "Earned", round2(earned), "Savings", round2(savings),
                        "CarbonOffset", round2(miles * CO2_KG_PER_MILE)),
                "membersToInvite", members);
        // The same answer carries the customer's miles (MilesInfoModel).
        Json.put(o, "AvailableMiles", c.miles);
        Json.put(o, "MilesBuyRate", MILES_BUY_RATE);
        Json.put(o, "MilesSellRate", MILES_SELL_RATE);
        Json.put(o, "ProcessingFee", round2(MILES_BUY_RATE - MILES_SELL_RATE));
        Json.put(o, "PlannedMiles", round2(planned));
        Json.put(o, "OutstandingMiles", round2(Math.max(0, planned - c.miles)));
        return o;
    }
}
