/*
 * Holds a customer profile as read by Gson: first and last name, email, country code and phone
 * number, an image link, organization and occupation, and an optional network object. The names
 * are separate fields and are never joined here. Every text field is null when its key is absent.
 * It shares the ClosedNetwork key and type with LoginModel, so the same network data can arrive in
 * either reply.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

public class MyProfileModel {

    /**
     * First and last name are separate keys, and nothing here builds a full name from them.
     */
    @SerializedName("FirstName")
    private String firstName;

    @SerializedName("LastName")
    private String lastName;

    @SerializedName("EmailAddress")
    private String emailAddress;

    /**
     * Country code and phone number are separate text fields; nothing here adds a prefix sign or
     * joins them.
     */
    @SerializedName("CountryCode")
    private String countryCode;

    @SerializedName("PhoneNumber")
    private String phoneNumber;

    /**
     * Image link as text, null when no image is sent.
     */
    @SerializedName("ProfileImageURL")
    private String profileImageURL;

    @SerializedName("Organization")
    private String organization;

    @SerializedName("Occupation")
    private String occupation;

    /**
     * Null when the key is absent; check it before reading the name or disclaimer.
     */
    @SerializedName("ClosedNetwork")
    private ClosedNetwork closedNetwork;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getProfileImageURL() {
        return profileImageURL;
    }

    public void setProfileImageURL(String profileImageURL) {
        this.profileImageURL = profileImageURL;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public ClosedNetwork getClosedNetwork() {
        return closedNetwork;
    }

    public void setClosedNetwork(ClosedNetwork closedNetwork) {
        this.closedNetwork = closedNetwork;
    }
}
