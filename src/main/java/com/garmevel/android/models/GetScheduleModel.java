/*
 * Wraps a schedule list read from JSON together with two whole-number mile figures. It implements
 * Serializable, so writing it out also needs every MyScheduleModel and the list object to be
 * serializable.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetScheduleModel implements Serializable {

    @SerializedName("AvailableMiles")
    private int availableMiles;

    @SerializedName("Distance")
    private int distance;

    @SerializedName("Schedules")
    private List<MyScheduleModel> schedules;

    public int getAvailableMiles() {
        return availableMiles;
    }

    public void setAvailableMiles(int availableMiles) {
        this.availableMiles = availableMiles;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * These accessor names differ from the Schedules key, but Gson binds the field directly, so
     * renaming the methods does not change parsing.
     */
    public List<MyScheduleModel> getMyScheduleModels() {
        return schedules;
    }

    public void setMyScheduleModels(List<MyScheduleModel> schedules) {
        this.schedules = schedules;
    }
}
