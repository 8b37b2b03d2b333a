/*
 * Holds a sign-in result read by Gson: an error code, the customer id and email, three account
 * flags and an optional network object. The flags record whether the email is verified, the
 * profile is created and the disclaimer is shown. Each flag reads false when its key is absent, so
 * a missing flag looks the same as an explicit false.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * Sign-in reply, also kept under the preference "userLoginModel". A missing ClosedNetwork
 * means the customer belongs to no closed network.
 */
public class LoginModel {

    /**
     * A raw int; no codes are defined in this class, and an absent key leaves 0.
     */
    @SerializedName("ErrorCode")
    private int errorCode;

    /**
     * Customer id, or 0 when the key is absent.
     */
    @SerializedName("CustomerId")
    private int customerId;

    @SerializedName("EmailAddress")
    private String emailAddress;

    /**
     * The boolean getters keep the is prefix while the setters drop it, for example
     * setEmailVerified; Gson reads the field by its annotation, so the key stays IsEmailVerified.
     */
    @SerializedName("IsEmailVerified")
    private boolean isEmailVerified;

    @SerializedName("IsProfileCreated")
    private boolean isProfileCreated;

    @SerializedName("IsDisclaimerShown")
    private boolean isDisclaimerShown;

    /**
     * Check for null before calling getName or getDisclaimer on it.
     */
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

    public boolean isEmailVerified() {
        return isEmailVerified;
    }

    public void setEmailVerified(boolean emailVerified) {
        isEmailVerified = emailVerified;
    }

    public boolean isProfileCreated() {
        return isProfileCreated;
    }

    public void setProfileCreated(boolean profileCreated) {
        isProfileCreated = profileCreated;
    }

    public boolean isDisclaimerShown() {
        return isDisclaimerShown;
    }

    public void setDisclaimerShown(boolean disclaimerShown) {
        isDisclaimerShown = disclaimerShown;
    }

    public ClosedNetwork getClosedNetwork() {
        return closedNetwork;
    }

    public void setClosedNetwork(ClosedNetwork closedNetwork) {
        this.closedNetwork = closedNetwork;
    }
}
