/*
 * Stands in for the app's own back end (the *.svc services on api.rideshare.example,
 * api.carpool.example, prod.carpool.example, api.example, app-backend.example, prod.example). It
 * keeps every record in memory and knows an operation by the last segment of the URL path,
 * whatever the host or service name in front of it. The operations live in Accounts, Routes,
 * Schedules, Rides, Circles, Messages and Payments; this class holds the data they share.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Backend {

    // Answer codes (ErrorCode). The app checks 1000, 1001, 1002, 1003, 1004, 1012, 1025, 1028.
    public static final int OK = 1000;
    public static final int EMAIL_TAKEN = 1001;
    public static final int NEW_CODE_SENT = 1002;
    public static final int WRONG_LOGIN = 1003;
    public static final int UNKNOWN_EMAIL = 1004;
    public static final int NOT_FOUND = 1005;
    public static final int WRONG_CODE = 1006;
    public static final int BAD_REQUEST = 1010;
    public static final int SCHEDULE_CONFLICT = 1012;
    public static final int NOT_AVAILABLE = 1013;
    public static final int DUPLICATE_ROUTE = 1025;
    public static final int CHARGE_FAILED = 1028;
    public static final int RIDE_STARTED = 1030;

    // Rates kept by the server.
    public static final double STARTING_MILES = 50;
    public static final double MILES_BUY_RATE = 0.50;   // a rider pays this per shared mile
    public static final double MILES_SELL_RATE = 0.40;  // a driver earns this per shared mile
    public static final double DRIVING_COST_PER_MILE = 0.58;
    public static final double CO2_KG_PER_MILE = 0.404;

    /** E-mail domains of the closed networks the server knows. */
    static final Map<String, ClosedNetwork> CLOSED_NETWORKS = new HashMap<>();

    static {
        CLOSED_NETWORKS.put("closednet.example", new ClosedNetwork("Closednet Staff",
                "Rides in the Closednet Staff network are for its members only.\n"
                        + "Carry your staff badge and meet at the listed places."));
    }

    interface Op {
        JsonElement run(JsonObject body);
    }

    private final Map<String, Op> ops = new HashMap<>();
    private final Set<String> arrayOps = new LinkedHashSet<>();

    final Mailbox mailbox;
    final StripeStandIn stripe;

    public final Map<Integer, Customer> customers = new LinkedHashMap<>();
    public final Map<Integer, Route> routes = new LinkedHashMap<>();
    public final Map<Integer, Schedule> schedules = new LinkedHashMap<>();
    public final List<Circle> circles = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    private int nextId = 1;

    final Circles circlesOps;

    Backend(Mailbox mailbox, StripeStandIn stripe) {
        this.mailbox = mailbox;
        this.stripe = stripe;
        new Accounts(this);
        new Routes(this);
        new Schedules(this);
        circlesOps = new Circles(this);
        new Rides(this);
        new Messages(this);
        new Payments(this);
    }

    void op(String name, Op op) {
        ops.put(name.toLowerCase(Locale.ROOT), op);
    }

    /** An operation the app calls as a JSON-array request: it must answer an array. */
    void arrayOp(String name, Op op) {
        op(name, op);
        arrayOps.add(name.toLowerCase(Locale.ROOT));
    }

    boolean knows(String operation) {
        return ops.containsKey(operation.toLowerCase(Locale.ROOT));
    }

    JsonElement call(String operation, JsonObject body) {
        Op op = ops.get(operation.toLowerCase(Locale.ROOT));
        if (op == null) {
            return null;
        }
        JsonElement answer = op.run(body == null ? new JsonObject() : body);
        if (arrayOps.contains(operation.toLowerCase(Locale.ROOT)) && !answer.isJsonArray()) {
            JsonArray a = new JsonArray();
            a.add(answer);
            return a;
        }
        return answer;
    }

    Http.Reply handle(Http.Request request) {
        String name = request.lastSegment();
        if ("GET".equals(request.method) && name.toLowerCase(Locale.ROOT).endsWith(".html")) {
            return page(name);
        }
        if (request.path.startsWith("/stripe/connect")) {
            return stripe.connectReturn(request);
        }
        if (!knows(name)) {
            return Http.Reply.notFound(request.path);
        }
        JsonElement body = Json.parse(request.bodyText());
        return Http.Reply.json(call(name, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject()));
    }

    /** Terms, privacy and other plain pages the app opens in a web view. */
    private Http.Reply page(String file) {
        String base = file.substring(0, file.length() - 5).toLowerCase(Locale.ROOT);
        String title = base.contains("terms") ? "Terms and Conditions"
                : base.contains("privacy") ? "Privacy Policy" : base;
        return Http.Reply.html(200, title, "<p>This is the " + title + " page of the carpool service.</p>");
    }

    public synchronized void reset() {
        customers.clear();
        routes.clear();
        schedules.clear();
        circles.clear();
        messages.clear();
        nextId = 1;
    }

    int newId() {
        return nextId++;
    }

    // ---- lookups shared by the operations ----

    public Customer customer(int id) {
        return customers.get(id);
    }

    public Customer customerByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (Customer c : customers.values()) {
            if (c.email.equalsIgnoreCase(email.trim())) {
                return c;
            }
        }
        return null;
    }

    /** A route that exists, is not deleted and belongs to the customer. */
    Route route(int customerId, int addressId) {
        Route r = routes.get(addressId);
        return r != null && !r.deleted && r.customerId == customerId ? r : null;
    }

    List<Route> routesOf(int customerId) {
        List<Route> list = new ArrayList<>();
        for (Route r : routes.values()) {
            if (r.customerId == customerId && !r.deleted) {
                list.add(r);
            }
        }
        return list;
    }

    /** The customer's schedules on a date and leg (one per route at most). */
    List<Schedule> schedulesOn(int customerId, LocalDate date, int type) {
        List<Schedule> list = new ArrayList<>();
        for (Schedule s : schedules.values()) {
            if (s.customerId == customerId && s.date.equals(date) && s.type == type) {
                list.add(s);
            }
        }
        return list;
    }

    Schedule scheduleOn(int customerId, int addressId, LocalDate date, int type) {
        for (Schedule s : schedulesOn(customerId, date, type)) {
            if (s.addressId == addressId) {
                return s;
            }
        }
        return null;
    }

    String routeName(int addressId) {
        Route r = routes.get(addressId);
        return r == null ? "" : r.nickName;
    }

    JsonObject vehicleJson(Customer c, boolean withRegNumber) {
        if (c == null || c.vehicle == null) {
            return null;
        }
        return Json.obj("VehicleMake", c.vehicle.make, "VehicleModel", c.vehicle.model,
                "IsFourWheeler", c.vehicle.fourWheeler,
                "VehicleRegNumber", withRegNumber ? c.vehicle.regNumber : null);
    }

    // ---- the records ----

    public static class ClosedNetwork {
        public final String name;
        public final String disclaimer;

        ClosedNetwork(String name, String disclaimer) {
            this.name = name;
            this.disclaimer = disclaimer;
        }

        JsonObject json() {
            return Json.obj("Name", name, "Disclaimer", disclaimer);
        }
    }

    public static class Customer {
        public int id;
        public String email = "";
        public String password = "";
        public boolean emailVerified;
        public boolean disclaimerShown;
        public String verificationCode;
        int wrongCodes;
        public String facebookId;
        public String facebookName;
        public boolean profileCreated;
        public String firstName = "";
        public String lastName = "";
        public String countryCode = "";
        public String phone = "";
        public String imageUrl = "";
        public String organization = "";
        public String occupation = "";
        public ClosedNetwork network;
        public String stripeCustomerId;
        public String stripeAccountId;
        public Vehicle vehicle;
        public double miles = STARTING_MILES;
        public final Set<String> pushTokens = new LinkedHashSet<>();
        public BankAccount bank;
        /** Ratings this customer received, by the rating customer's id. */
        public final Map<Integer, Float> ratings = new LinkedHashMap<>();

        public String name() {
            String n = (firstName + " " + lastName).trim();
            if (n.isEmpty() && facebookName != null) {
                n = facebookName;
            }
            if (n.isEmpty()) {
                int at = email.indexOf('@');
                n = at > 0 ? email.substring(0, at) : email;
            }
            return n;
        }
    }

    public static class Vehicle {
        public String make;
        public String model;
        public String regNumber;
        public boolean fourWheeler;
    }

    public static class BankAccount {
        public String number;
        public String bankName;
        public String ifsc;
        public String holder;
        public String type;
        /** 0 registration in process, 1 registered, 2 recent transfer failed. */
        public int status;
    }

    public static class Place {
        public String line1 = "";
        public String line2 = "";
        public String apt = "";
        public String city = "";
        public String state = "";
        public String country = "";
        public String zip = "";
        public double lat;
        public double lng;

        JsonObject json(boolean withCoordinates) {
            JsonObject o = Json.obj("AddressLine1", line1, "AddressLine2", line2, "AptNum", apt,
                    "City", city, "State", state, "Country", country, "Zipcode", zip);
            if (withCoordinates) {
                Json.put(o, "Latitude", lat);
                Json.put(o, "Longitude", lng);
            }
            return o;
        }
    }

    public static class Route {
        public int id;
        public int customerId;
        public String nickName;
        public String commuteType;
        public Place start;
        public Place dest;
        public boolean deleted;
    }

    /** One leg (type 0 outbound, 1 returning) of a customer's commute on one date and route. */
    public static class Schedule {
        public int id;
        public int customerId;
        public int addressId;
        public LocalDate date;
        public int type;
        /** 1 drives, 2 rides. */
        public int mode;
        public LocalTime time;
        public String linkedId;
        public boolean started;
        public boolean startScreenShown;
        public Share share;

        /** 1 open for sharing, 2 shared. */
        public int status() {
            return share == null ? 1 : 2;
        }

        public Schedule partner() {
            return share == null ? null : share.rider == this ? share.driver : share.rider;
        }

        public boolean isRider() {
            return share != null && share.rider == this;
        }
    }

    /** Two schedules sharing a ride: one drives, one rides. */
    public static class Share {
        public Schedule rider;
        public Schedule driver;
        public double miles;
        public double spent;
        public double earned;
        public int overlap;
        /** How the rider paid: a charge id, a payment id or "miles". */
        public String payment;

        /** The ride counts once the rider has started (and paid). */
        public boolean done() {
            return rider.started;
        }
    }

    /** A circle relation between two customers, started by the inviter. */
    public static class Circle {
        public static final int INVITED = 1;
        public static final int ACCEPTED = 2;
        public static final int CONFIRMED = 3;
        public static final int DECLINED = 4;

        public int inviter;
        public int invitee;
        public int inviterAddressId;
        public int inviteeAddressId;
        public int state;
        public int declinedBy;

        boolean involves(int a, int b) {
            return (inviter == a && invitee == b) || (inviter == b && invitee == a);
        }

        int other(int me) {
            return inviter == me ? invitee : inviter;
        }

        int addressOf(int customerId) {
            return inviter == customerId ? inviterAddressId : inviteeAddressId;
        }
    }

    public static class Message {
        public int id;
        public int from;
        public int to;
        public String subject;
        public String body;
        public Instant at;
        public boolean read;
    }
}
