/*
 * Represents one row of a customer list as read by Gson. A row holds the other customer's id,
 * name, image link and route name, how much their route overlaps, a distance and a count of unread
 * messages. Fields are plain mutable holders, and absent keys leave 0, 0.0 or null.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

public class CustomerListResponseModel {

    @SerializedName("SharedCustomerId")
    private int sharedCustomerId;

    @SerializedName("Name")
    private String name;

    @SerializedName("ProfileImageURL")
    private String profileImageURL;

    @SerializedName("RouteName")
    private String routeName;

    /**
     * Overlap is a whole number while Distance below is a double; this class sets no unit for
     * either.
     */
    @SerializedName("Overlap")
    private int overlap;

    @SerializedName("Distance")
    private double distance;

    /**
     * The unread count comes straight from the JSON and is not computed here; it is 0 when the key
     * is absent.
     */
    @SerializedName("TotalUnreadMessageCount")
    private int totalUnreadMessageCount;

    public int getSharedCustomerId() {
        return sharedCustomerId;
    }

    public void setSharedCustomerId(int sharedCustomerId) {
        this.sharedCustomerId = sharedCustomerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileImageURL() {
        return profileImageURL;
    }

    public void setProfileImageURL(String profileImageURL) {
        this.profileImageURL = profileImageURL;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public int getOverlap() {
        return overlap;
    }

    public void setOverlap(int overlap) {
        this.overlap = overlap;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getTotalUnreadMessageCount() {
        return totalUnreadMessageCount;
    }

    public void setTotalUnreadMessageCount(int totalUnreadMessageCount) {
        this.totalUnreadMessageCount = totalUnreadMessageCount;
    }
}
