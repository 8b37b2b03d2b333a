/*
 * Part of the stand-in for the app's back end: miles bought, the payout bank account outside the
 * US, and the back end's side of Stripe (ephemeral keys for the app's Stripe SDK, detaching a
 * saved card, the customer's connected payout account), all kept in the Stripe stand-in.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.Backend.*;
import static stubserver.Json.*;

class Payments {

    private final Backend b;

    Payments(Backend backend) {
        b = backend;
        b.op("BuyMilesProcessed", this::buyMiles);
        b.op("GetEphemeralKey", this::ephemeralKey);
        b.op("DetachSourceForStripeCustomer", this::detach);
        b.arrayOp("GetStripeAccountDetails", this::stripeAccount);
        b.op("CreateStripeCustomer", this::connectAccount);
        b.op("GetAccountDetailsForCustomer", this::bankAccount);
        b.op("InsertAccountDetails", this::saveBankAccount);
    }

    private JsonElement buyMiles(JsonObject body) {
        Customer c = b.customer(integer(body, "CustomerId"));
        double miles = num(body, "Miles");
        if (c == null) {
            return status(NOT_FOUND);
        }
        if (!(miles > 0)) {
            return status(BAD_REQUEST);
        }
        c.miles = round2(c.miles + miles);
        return obj("ErrorCode", OK, "AvailableMiles", c.miles);
    }

    private JsonElement ephemeralKey(JsonObject body) {
        JsonObject key = b.stripe.ephemeralKey(str(body, "StripeCustomerId"), str(body, "StripeApiVersion"));
        return key == null ? status(NOT_FOUND) : key;
    }

    private JsonElement detach(JsonObject body) {
        return status(b.stripe.detach(str(body, "StripeCustomerId"), str(body, "StripeSourceId")) ? OK : NOT_FOUND);
    }

    private JsonElement stripeAccount(JsonObject body) {
        JsonArray out = new JsonArray();
        StripeStandIn.Account account = b.stripe.account(str(body, "StripeAccountId"));
        if (account != null) {
            out.add(obj("StripeAccountType", 0, "BankName", account.bankName, "Last4Digits", account.last4));
        }
        return out;
    }

    private JsonElement connectAccount(JsonObject body) {
        Customer c = b.customer(integer(body, "CustomerId"));
        String accountId = str(body, "StripeAccountId");
        if (c == null || b.stripe.account(accountId) == null) {
            return status(NOT_FOUND);
        }
        c.stripeAccountId = accountId;
        return status(OK);
    }

    private JsonElement bankAccount(JsonObject body) {
        Customer c = b.customer(integer(body, "CustomerId"));
        if (c == null || c.bank == null) {
            return status(NOT_FOUND);
        }
        BankAccount a = c.bank;
        return obj("ErrorCode", OK, "AccountNumber", a.number, "AccountHolderName", a.holder, "BankName", a.bankName,
                "IFSCCode", a.ifsc, "AccountType", a.type, "Status", a.status);
    }

    private JsonElement saveBankAccount(JsonObject body) {
        Customer c = b.customer(integer(body, "CustomerId"));
        if (c == null) {
            return status(NOT_FOUND);
        }
        String[] keys = {"AccountNumber", "BankName", "IFSCCode", "AccountHolderName"};
        for (String key : keys) {
            if (str(body, key) == null || str(body, key).trim().isEmpty()) {
                return status(BAD_REQUEST);
            }
        }
        BankAccount a = new BankAccount();
        a.number = str(body, "AccountNumber").trim();
        a.bankName = str(body, "BankName").trim();
        a.ifsc = str(body, "IFSCCode").trim();
        a.holder = str(body, "AccountHolderName").trim();
        a.type = str(body, "AccountType");
        a.status = 0;
        c.bank = a;
        return status(OK);
    }
}
