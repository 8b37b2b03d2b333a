/*
 * Holds a network's name and disclaimer text, which Gson reads from the Name and Disclaimer keys;
 * both are null when absent. LoginModel and MyProfileModel nest this type under their
 * ClosedNetwork key.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

public class ClosedNetwork {

    @SerializedName("Name")
    private String name;

    @SerializedName("Disclaimer")
    private String disclaimer;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }
}
