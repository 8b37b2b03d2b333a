/*
 * Holds a single string field that Gson reads from or writes to its one JSON key; the field stays
 * null when that key is absent.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

public class AddUpdateProfileModel {

    @SerializedName("StripeCustomerId")
    private String stripeCustomerId;

    public String getStripeCustomerId() {
        return stripeCustomerId;
    }

    public void setStripeCustomerId(String stripeCustomerId) {
        this.stripeCustomerId = stripeCustomerId;
    }
}
