/*
 * Gson fills this sign-up reply from JSON by the keys in each SerializedName annotation, so the
 * fields can be renamed freely but the annotation strings must match the server. A key missing
 * from the reply leaves its field at the default: 0 for the two ints, null for the email and the
 * nested ClosedNetwork object.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * Sign-up reply. It is stored under the same preference as LoginModel, so the keys match.
 */
public class SignUpModel {

    @SerializedName("ErrorCode")
    private int errorCode;

    @SerializedName("CustomerId")
    private int customerId;

    @SerializedName("EmailAddress")
    private String emailAddress;

    @SerializedName("ClosedNetwork")
    private ClosedNetwork closedNetwork;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public ClosedNetwork getClosedNetwork() {
        return closedNetwork;
    }

    public void setClosedNetwork(ClosedNetwork closedNetwork) {
        this.closedNetwork = closedNetwork;
    }
}
