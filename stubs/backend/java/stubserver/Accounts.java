/*
 * Part of the stand-in for the app's back end: accounts (sign up, log in, Facebook log in,
 * e-mail verification codes mailed to the Mailbox stand-in, password reset, closed networks and
 * their disclaimer), profiles, vehicles, ratings and push-notification tokens.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Locale;

import static stubserver.Backend.*;
import static stubserver.Json.*;

class Accounts {

    private static final SecureRandom RANDOM = new SecureRandom();
    private final Backend b;

    Accounts(Backend backend) {
        b = backend;
        b.op("SignUpCustomer", this::signUp);
        b.op("LoginCustomer", this::login);
        b.op("FacebookLogin", this::facebookLogin);
        b.op("ForgotPassword", this::forgotPassword);
        b.op("VerifyCustomer", this::verify);
        b.op("ResendVerificationEmail", this::resend);
        b.op("SetDisclaimerShown", this::setDisclaimerShown);
        b.op("addCustomerProfile", body -> saveProfile(body, true));
        b.op("UpdateCustomerProfile", body -> saveProfile(body, false));
        b.op("GetCustomerProfile", this::getProfile);
        b.op("AddVehicleDetails", this::addVehicle);
        b.op("SetRating", this::setRating);
        b.op("AddPushAPIToken", this::addPushToken);
    }

    private static String email(JsonObject body) {
        String e = str(body, "EmailAddress");
        return e == null ? "" : e.trim().toLowerCase(Locale.ROOT);
    }

    private JsonElement signUp(JsonObject body) {
        String email = email(body);
        String password = str(body, "Password");
        if (!email.contains("@") || password == null || password.isEmpty()) {
            return status(BAD_REQUEST);
        }
        if (b.customerByEmail(email) != null) {
            return status(EMAIL_TAKEN);
        }
        Customer c = newCustomer(email);
        c.password = password;
        mailCode(c);
        return obj("ErrorCode", OK, "CustomerId", c.id, "EmailAddress", c.email,
                "ClosedNetwork", c.network == null ? null : c.network.json());
    }

    private Customer newCustomer(String email) {
        Customer c = new Customer();
        c.id = b.newId();
        c.email = email;
        int at = email.indexOf('@');
        c.network = at < 0 ? null : CLOSED_NETWORKS.get(email.substring(at + 1));
        if (c.network != null) {
            c.organization = c.network.name;
        }
        b.customers.put(c.id, c);
        return c;
    }

    private void mailCode(Customer c) {
        c.verificationCode = String.valueOf(100000 + RANDOM.nextInt(900000));
        c.wrongCodes = 0;
        b.mailbox.send(c.email, "Your verification code",
                "Enter " + c.verificationCode + " in the app to verify your e-mail address.", c.verificationCode);
    }

    private JsonObject loginAnswer(Customer c) {
        return obj("ErrorCode", OK, "CustomerId", c.id, "EmailAddress", c.email,
                "IsEmailVerified", c.emailVerified, "IsProfileCreated", c.profileCreated,
                "IsDisclaimerShown", c.disclaimerShown,
                "ClosedNetwork", c.network == null ? null : c.network.json());
    }

    private JsonElement login(JsonObject body) {
        Customer c = b.customerByEmail(email(body));
        String password = str(body, "Password");
        if (c == null || c.password.isEmpty() || !c.password.equals(password)) {
            return status(WRONG_LOGIN);
        }
        return loginAnswer(c);
    }

    private JsonElement facebookLogin(JsonObject body) {
        String facebookId = str(body, "FacebookId");
        if (facebookId == null || facebookId.isEmpty()) {
            return status(BAD_REQUEST);
        }
        Customer c = null;
        for (Customer each : b.customers.values()) {
            if (facebookId.equals(each.facebookId)) {
                c = each;
            }
        }
        String email = email(body);
        if (c == null && !email.isEmpty()) {
            c = b.customerByEmail(email);
        }
        if (c == null) {
            c = newCustomer(email);
        }
        c.facebookId = facebookId;
        c.facebookName = str(body, "Name");
        c.emailVerified = true;
        return loginAnswer(c);
    }

    private JsonElement forgotPassword(JsonObject body) {
        Customer c = b.customerByEmail(email(body));
        if (c == null) {
            return status(UNKNOWN_EMAIL);
        }
        StringBuilder password = new StringBuilder();
        String letters = "abcdefghjkmnpqrstuvwxyz23456789";
        for (int i = 0; i < 8; i++) {
            password.append(letters.charAt(RANDOM.nextInt(letters.length())));
        }
        c.password = password.toString();
        b.mailbox.send(c.email, "Your new password",
                "Log in with the password " + c.password + " and change it in your profile.", c.password);
        return status(OK);
    }

    private JsonElement verify(JsonObject body) {
        Customer c = b.customer(integer(body, "CustomerId"));
        if (c == null) {
            c = b.customerByEmail(email(body));
        }
        if (c == null) {
            return status(NOT_FOUND);
        }
        if (c.emailVerified) {
            return status(OK);
        }
        String code = str(body, "EmailVerificationCode");
        if (code != null && code.trim().equals(c.verificationCode)) {
            c.emailVerified = true;
            c.verificationCode = null;
            return status(OK);
        }
        // After three wrong codes a fresh one is mailed.
        if (++c.wrongCodes >= 3) {
            mailCode(c);
            return status(NEW_CODE_SENT);
        }
        return status(WRONG_CODE);
    }

    private JsonElement resend(JsonObject body) {
        Customer c = b.customerByEmail(email(body));
        if (c == null) {
            return status(UNKNOWN_EMAIL);
        }
        mailCode(c);
        return status(OK);
    }

    private JsonElement setDisclaimerShown(JsonObject body) {
        Customer c = b.customer(integer(body, "CustomerId"));
        if (c == null) {
            return status(NOT_FOUND);
        }
        c.disclaimerShown = true;
        return status(OK);
    }

    private JsonElement saveProfile(JsonObject body, boolean add) {
        Customer c = b.customer(integer(body, "CustomerId"));
        if (c == null) {
            return status(NOT_FOUND);
        }
        String first = str(body, "FirstName");
        String last = str(body, "LastName");
        if (add && (first == null || first.trim().isEmpty() || last == null || last.trim().isEmpty())) {
            return status(BAD_REQUEST);
        }
        if (first != null) {
            c.firstName = first.trim();
        }
        if (last != null) {
            c.lastName = last.trim();
        }
        if (str(body, "CountryCode") != null) {
            c.countryCode = str(body, "CountryCode");
        }
        if (str(body, "PhoneNumber") != null) {
            c.phone = str(body, "PhoneNumber");
        }
        if (str(body, "ProfileImageURL") != null) {
            c.imageUrl = str(body, "ProfileImageURL");
        }
        if (str(body, "Organization") != null && c.network == null) {
            c.organization = str(body, "Organization");
        }
        if (str(body, "Occupation") != null) {
            c.occupation = str(body, "Occupation");
        }
        c.profileCreated = true;
        if (c.stripeCustomerId == null) {
            c.stripeCustomerId = b.stripe.createCustomer(c.email);
        }
        return obj("ErrorCode", OK, "StripeCustomerId", c.stripeCustomerId);
    }

    private JsonElement getProfile(JsonObject body) {
        Customer c = b.customer(integer(body, "CustomerId"));
        if (c == null) {
            return status(NOT_FOUND);
        }
        return obj("ErrorCode", OK, "FirstName", c.firstName, "LastName", c.lastName, "EmailAddress", c.email,
                "CountryCode", c.countryCode, "PhoneNumber", c.phone, "ProfileImageURL", c.imageUrl,
                "Organization", c.organization, "Occupation", c.occupation,
                "ClosedNetwork", c.network == null ? null : c.network.json());
    }

    private JsonElement addVehicle(JsonObject body) {
        Customer c = b.customer(integer(body, "CustomerId"));
        if (c == null) {
            return status(NOT_FOUND);
        }
        String make = str(body, "VehicleMake");
        if (make == null || make.trim().isEmpty()) {
            return status(BAD_REQUEST);
        }
        Vehicle v = new Vehicle();
        v.make = make.trim();
        v.model = str(body, "VehicleModel");
        v.regNumber = str(body, "RegistrationNumber");
        v.fourWheeler = bool(body, "IsFourWheeler");
        c.vehicle = v;
        return status(OK);
    }

    private JsonElement setRating(JsonObject body) {
        Customer rated = b.customer(integer(body, "CustomerToBeRated"));
        Customer by = b.customer(integer(body, "RatedByCustomer"));
        double rating = num(body, "OverallRating");
        if (rated == null || by == null || rated == by) {
            return status(NOT_FOUND);
        }
        if (!(rating > 0 && rating <= 5)) {
            return status(BAD_REQUEST);
        }
        rated.ratings.put(by.id, (float) rating);
        return status(OK);
    }

    private JsonElement addPushToken(JsonObject body) {
        Customer c = b.customer(integer(body, "CustomerId"));
        String token = str(body, "DeviceToken");
        if (c == null) {
            return status(NOT_FOUND);
        }
        if (token == null || token.isEmpty()) {
            return status(BAD_REQUEST);
        }
        if (!bool(body, "IsNew") && str(body, "OldToken") != null) {
            c.pushTokens.remove(str(body, "OldToken"));
        }
        c.pushTokens.add(token);
        return status(OK);
    }
}
