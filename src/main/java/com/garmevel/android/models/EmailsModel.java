/*
 * Holds one entry with a date, a user name and a description, each kept as text exactly as Gson
 * reads it from the Date, UserName and Description keys. The date is never parsed here, so its
 * format is whatever the JSON sends.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

public class EmailsModel {

    @SerializedName("Date")
    private String date;

    @SerializedName("UserName")
    private String userName;

    @SerializedName("Description")
    private String description;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
