/*
 * Holds the id, name and email that Gson reads from a user object. The id is kept as a string
 * rather than a number, so long values keep every digit. Any key the reply leaves out stays null.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * The Facebook Graph user, whose keys are lowercase.
 */
public class FBUserModel {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
