/*
 * Reads the single snake_case key stripe_user_id, unlike the PascalCase keys of the other models;
 * the annotation string must match exactly.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

public class StripeUserModel {

    @SerializedName("stripe_user_id")
    private String stripeUserId;

    public String getStripeUserId() {
        return stripeUserId;
    }

    public void setStripeUserId(String stripeUserId) {
        this.stripeUserId = stripeUserId;
    }
}
