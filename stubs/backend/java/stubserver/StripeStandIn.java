/*
 * Stands in for Stripe (api.stripe.com, connect.stripe.com, and the SDK's telemetry hosts
 * m.stripe.com and q.stripe.com): card sources, customers with their saved cards and default
 * card, ephemeral keys that let the app's Stripe SDK act for one customer, charges, and Connect
 * payout accounts. It is a billing stand-in that does not pay: cards are declined (HTTP 402,
 * card_declined) and charges fail until a test calls StubServer.stripe().setPaying(true).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Json.*;

/**
 * Keeps cards, customers, ephemeral keys, charges, payout accounts and Connect codes in memory
 * behind synchronized methods, so the back end's direct calls and the HTTP handler see one state.
 * The handle method routes first by host and then by the path segments after /v1/. The reset
 * method clears everything and switches paying off again.
 */
public class StripeStandIn {

    public static class Card {
        public String id;
        public String brand;
        public String last4;
        public int expMonth;
        public int expYear;
        public String ownerName;
        public long created;
    }

    public static class Customer {
        public String id;
        public String email;
        public String defaultSource;
        public final List<String> sources = new ArrayList<>();
    }

    public static class Charge {
        public String id;
        public String customer;
        public String source;
        public long amountCents;
        public String description;
    }

    public static class Account {
        public String id;
        public String bankName;
        public String last4;
    }

    private static class Key {
        String customer;
        long expires;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private boolean paying;
    private final Map<String, Card> cards = new LinkedHashMap<>();
    private final Map<String, Customer> customers = new LinkedHashMap<>();
    private final Map<String, Key> keys = new LinkedHashMap<>();
    private final List<Charge> charges = new ArrayList<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> codes = new LinkedHashMap<>();

    // ---- for tests ----

    /** False (the default): cards are declined and charges fail. True: both go through. */
    public synchronized void setPaying(boolean paying) {
        this.paying = paying;
    }

    public synchronized boolean isPaying() {
        return paying;
    }

    public synchronized List<Charge> charges() {
        return new ArrayList<>(charges);
    }

    public synchronized Customer customer(String id) {
        return customers.get(id);
    }

    public synchronized Card card(String id) {
        return cards.get(id);
    }

    /** A Connect payout account with a bank account, as Stripe's onboarding makes one. */
    public synchronized String createAccount() {
        Account a = new Account();
        a.id = "acct_" + random(16);
        a.bankName = "STRIPE TEST BANK";
        a.last4 = String.valueOf(1000 + RANDOM.nextInt(9000));
        accounts.put(a.id, a);
        return a.id;
    }

    /** A card saved on a customer (the default if it is the first), as the app's add-card screen leaves one. */
    public synchronized String addCard(String customerId, String number) {
        Card card = new Card();
        card.id = "src_" + random(24);
        card.brand = brand(number);
        card.last4 = number.substring(number.length() - 4);
        card.expMonth = 12;
        card.expYear = 2099;
        cards.put(card.id, card);
        Customer c = customers.get(customerId);
        c.sources.add(card.id);
        if (c.defaultSource == null) {
            c.defaultSource = card.id;
        }
        return card.id;
    }

    synchronized void reset() {
        paying = false;
        cards.clear();
        customers.clear();
        keys.clear();
        charges.clear();
        accounts.clear();
        codes.clear();
    }

    static String random(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    // ---- the back end's calls ----

    synchronized String createCustomer(String email) {
        Customer c = new Customer();
        c.id = "cus_" + random(14);
        c.email = email;
        customers.put(c.id, c);
        return c.id;
    }

    synchronized JsonObject ephemeralKey(String customerId, String apiVersion) {
        if (customerId == null || !customers.containsKey(customerId)) {
            return null;
        }
        // The apiVersion argument is ignored here, while Stripe itself refuses to create an
        // ephemeral key without an explicit Stripe-Version.
        long now = System.currentTimeMillis() / 1000;
        Key key = new Key();
        key.customer = customerId;
        key.expires = now + 3600;
        String secret = "ek_test_" + random(24);
        keys.put(secret, key);
        JsonArray associated = new JsonArray();
        associated.add(obj("type", "customer", "id", customerId));
        return obj("id", "ephkey_" + random(16), "object", "ephemeral_key", "associated_objects", associated,
                "created", now, "expires", key.expires, "livemode", false, "secret", secret);
    }

    synchronized boolean detach(String customerId, String sourceId) {
        Customer c = customerId == null ? null : customers.get(customerId);
        if (c == null || !c.sources.remove(sourceId)) {
            return false;
        }
        if (sourceId.equals(c.defaultSource)) {
            c.defaultSource = c.sources.isEmpty() ? null : c.sources.get(0);
        }
        return true;
    }

    /** Charges a saved card of the customer; null when declined. */
    synchronized String charge(String customerId, String sourceId, long amountCents, String description) {
        Customer c = customerId == null ? null : customers.get(customerId);
        if (!paying || c == null || !c.sources.contains(sourceId)) {
            return null;
        }
        Charge ch = new Charge();
        ch.id = "ch_" + random(24);
        ch.customer = customerId;
        ch.source = sourceId;
        ch.amountCents = amountCents;
        ch.description = description;
        charges.add(ch);
        return ch.id;
    }

    synchronized Account account(String id) {
        return id == null ? null : accounts.get(id);
    }

    // ---- HTTP ----

    private static Http.Reply error(int status, String type, String code, String message) {
        return Http.Reply.json(status, obj("error", obj("type", type, "code", code, "message", message)));
    }

    private static Http.Reply declined() {
        return error(402, "card_error", "card_declined", "Your card was declined.");
    }

    private static String bearer(Http.Request r) {
        String auth = r.header("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
    }

    private boolean mayActFor(String auth, String customerId) {
        // Any key starting with sk_ is accepted without checking its value, unlike Stripe, which
        // rejects secret keys it did not issue.
        if (auth.startsWith("sk_")) {
            return true;
        }
        Key key = keys.get(auth);
        return key != null && key.customer.equals(customerId) && key.expires > System.currentTimeMillis() / 1000;
    }

    synchronized Http.Reply handle(Http.Request r) {
        if (r.host.startsWith("q.") || r.host.startsWith("m.")) {
            return Http.Reply.json(new JsonObject());
        }
        if (r.host.startsWith("connect.")) {
            return connect(r);
        }
        String[] seg = r.path.replaceFirst("^/v1/", "").split("/");
        Map<String, String> params = "POST".equals(r.method) ? Http.form(r.bodyText()) : r.query;
        String auth = bearer(r);
        if (seg[0].equals("sources")) {
            if (seg.length == 1 && "POST".equals(r.method)) {
                // Only the pk_ or sk_ prefix is checked here, while Stripe also rejects a key of
                // that form that it did not issue.
                if (!auth.startsWith("pk_") && !auth.startsWith("sk_")) {
                    return error(401, "invalid_request_error", null, "Invalid API Key provided: " + auth);
                }
                return createSource(params);
            }
            Card card = seg.length == 2 ? cards.get(seg[1]) : null;
            return card == null ? error(404, "invalid_request_error", "resource_missing", "No such source")
                    : Http.Reply.json(sourceJson(card));
        }
        if (seg[0].equals("customers") && seg.length >= 2) {
            Customer c = customers.get(seg[1]);
            if (c == null) {
                return error(404, "invalid_request_error", "resource_missing", "No such customer: " + seg[1]);
            }
            if (!mayActFor(auth, c.id)) {
                return error(401, "invalid_request_error", null, "Invalid API Key provided: " + auth);
            }
            if (seg.length == 2 && "POST".equals(r.method) && params.containsKey("default_source")) {
                String source = params.get("default_source");
                if (!c.sources.contains(source)) {
                    return error(400, "invalid_request_error", "resource_missing", "No such source: " + source);
                }
                c.defaultSource = source;
            }
            if (seg.length == 2) {
                return Http.Reply.json(customerJson(c));
            }
            if (seg[2].equals("sources") && seg.length == 3 && "POST".equals(r.method)) {
                Card card = cards.get(params.get("source"));
                if (card == null) {
                    return error(404, "invalid_request_error", "resource_missing", "No such source");
                }
                if (!paying) {
                    return declined();
                }
                if (!c.sources.contains(card.id)) {
                    c.sources.add(card.id);
                }
                if (c.defaultSource == null) {
                    c.defaultSource = card.id;
                }
                return Http.Reply.json(sourceJson(card));
            }
            if (seg[2].equals("sources") && seg.length == 4 && "DELETE".equals(r.method)) {
                Card card = cards.get(seg[3]);
                if (card == null || !detach(c.id, card.id)) {
                    return error(404, "invalid_request_error", "resource_missing", "No such source");
                }
                return Http.Reply.json(sourceJson(card));
            }
        }
        return error(404, "invalid_request_error", null, "Unrecognized request URL (" + r.method + ": " + r.path + ")");
    }

    private Http.Reply createSource(Map<String, String> params) {
        if (!"card".equals(params.get("type"))) {
            return error(400, "invalid_request_error", "parameter_missing", "Only card sources are supported.");
        }
        String number = params.getOrDefault("card[number]", "").replaceAll("\\D", "");
        if (number.length() < 12 || !luhn(number)) {
            return error(402, "card_error", "incorrect_number", "Your card number is incorrect.");
        }
        if (!paying) {
            return declined();
        }
        Card card = new Card();
        card.id = "src_" + random(24);
        card.brand = brand(number);
        card.last4 = number.substring(number.length() - 4);
        // Expiry month and year are stored as sent (0 when unreadable) and never checked, while
        // Stripe refuses a card whose expiry is invalid or already past.
        card.expMonth = toInt(params.get("card[exp_month]"));
        card.expYear = toInt(params.get("card[exp_year]"));
        card.ownerName = params.get("owner[name]");
        card.created = System.currentTimeMillis() / 1000;
        cards.put(card.id, card);
        return Http.Reply.json(sourceJson(card));
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static String brand(String number) {
        if (number.startsWith("4")) {
            return "Visa";
        }
        if (number.matches("^(5[1-5]|2[2-7]).*")) {
            return "MasterCard";
        }
        if (number.matches("^3[47].*")) {
            return "American Express";
        }
        if (number.matches("^(6011|65|64[4-9]).*")) {
            return "Discover";
        }
        if (number.startsWith("35")) {
            return "JCB";
        }
        if (number.matches("^(30|36|38).*")) {
            return "Diners Club";
        }
        if (number.startsWith("62")) {
            return "UnionPay";
        }
        return "Unknown";
    }

    private static JsonObject sourceJson(Card card) {
        // Country, funding, three_d_secure and a passing cvc_check are fixed here whatever card
        // was entered, while Stripe takes them from the card and the CVC given.
        return obj("id", card.id, "object", "source", "client_secret", card.id + "_secret", "created", card.created,
                "flow", "none", "livemode", false, "metadata", new JsonObject(), "owner", obj("name", card.ownerName),
                "status", "chargeable", "type", "card", "usage", "reusable",
                "card", obj("brand", card.brand, "country", "US", "exp_month", card.expMonth, "exp_year", card.expYear,
                        "funding", "credit", "last4", card.last4, "three_d_secure", "optional", "cvc_check", "pass"));
    }

    private JsonObject customerJson(Customer c) {
        JsonArray data = new JsonArray();
        for (String id : c.sources) {
            data.add(sourceJson(cards.get(id)));
        }
        return obj("id", c.id, "object", "customer", "email", c.email, "default_source", c.defaultSource,
                "livemode", false, "sources", obj("object", "list", "data", data, "has_more", false,
                        "total_count", data.size(), "url", "/v1/customers/" + c.id + "/sources"));
    }

    /** Connect: onboarding makes an account and returns to the platform with a code. */
    private Http.Reply connect(Http.Request r) {
        // An account is made and the browser is sent back at once, with no onboarding form, where
        // Stripe first has the user sign in or enter account details.
        if (r.path.endsWith("/oauth/authorize")) {
            String code = "ac_" + random(24);
            codes.put(code, createAccount());
            String back = r.query.get("redirect_uri");
            if (back == null || back.isEmpty()) {
                return Http.Reply.html(200, "Account created", "<p>Authorization code: " + code + "</p>");
            }
            String state = r.query.get("state");
            return Http.Reply.redirect(back + (back.contains("?") ? "&" : "?") + "code=" + code
                    + (state == null ? "" : "&state=" + state));
        }
        if (r.path.endsWith("/oauth/token") && "POST".equals(r.method)) {
            // Only the code is checked here, while Stripe's token exchange also requires
            // grant_type and the platform's secret key.
            String code = Http.form(r.bodyText()).get("code");
            String account = code == null ? null : codes.remove(code);
            if (account == null) {
                return Http.Reply.json(400, obj("error", "invalid_grant",
                        "error_description", "Authorization code does not exist: " + code));
            }
            return Http.Reply.json(obj("access_token", "sk_test_" + random(24), "livemode", false,
                    "refresh_token", "rt_" + random(24), "token_type", "bearer",
                    "stripe_publishable_key", "pk_test_" + random(24), "stripe_user_id", account, "scope", "express"));
        }
        return error(404, "invalid_request_error", null, "Unrecognized request URL (" + r.method + ": " + r.path + ")");
    }

    /**
     * The platform's return page (app-backend.example/stripe/connect): it trades the code for the
     * account and sends the web view on to the address the app watches for, with StripeAccountId.
     */
    synchronized Http.Reply connectReturn(Http.Request r) {
        String account = r.query.get("StripeAccountId");
        if (account != null) {
            return Http.Reply.html(200, "Payout account connected", "<p>You can go back to the app.</p>");
        }
        String code = r.query.get("code");
        account = code == null ? null : codes.remove(code);
        if (account == null) {
            return Http.Reply.html(400, "Connection failed", "<p>The authorization code is not valid.</p>");
        }
        return Http.Reply.redirect("https://" + r.host + "/stripe/connect?StripeAccountId=" + account);
    }
}
