/*
 * Gson data holder for a rating summary: the average, how many users rated, and whether and how
 * the current user rated. Fields map one-to-one to the annotated JSON keys.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

public class RatingModel {

    @SerializedName("AlreadyRatedByMe")
    private boolean alreadyRatedByMe;

    @SerializedName("AverageRating")
    private float averageRating;

    @SerializedName("NumberOfUsers")
    private int numberOfUsers;

    /**
     * When no rating was sent this stays 0; the boolean above, not this value, says whether a
     * rating exists.
     */
    @SerializedName("RatingGivenByMe")
    private float ratingGivenByMe;

    public boolean isAlreadyRatedByMe() {
        return alreadyRatedByMe;
    }

    public void setAlreadyRatedByMe(boolean alreadyRatedByMe) {
        this.alreadyRatedByMe = alreadyRatedByMe;
    }

    public float getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(float averageRating) {
        this.averageRating = averageRating;
    }

    public int getNumberOfUsers() {
        return numberOfUsers;
    }

    public void setNumberOfUsers(int numberOfUsers) {
        this.numberOfUsers = numberOfUsers;
    }

    public float getRatingGivenByMe() {
        return ratingGivenByMe;
    }

    public void setRatingGivenByMe(float ratingGivenByMe) {
        this.ratingGivenByMe = ratingGivenByMe;
    }
}
