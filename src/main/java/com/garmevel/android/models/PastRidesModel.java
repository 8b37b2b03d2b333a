/*
 * Plain Gson data holder for one past ride, as a row of a ride history. Each field is filled from
 * the JSON key named in its annotation and read back through a matching getter. No field is
 * checked or converted here. A key missing from the JSON leaves a String field null and a number
 * at zero.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

public class PastRidesModel {

    /**
     * Date and time stay as the raw strings sent, with no parsing or format check, so any date
     * arithmetic must parse them first.
     */
    @SerializedName("RideDate")
    private String date;

    @SerializedName("RideTime")
    private String time;

    @SerializedName("RouteName")
    private String routeName;

    /**
     * An integer code passed through unchanged; this class gives no meaning to its values.
     */
    @SerializedName("SharedCustomerDrivingMode")
    private int sharedCustomerDrivingMode;

    @SerializedName("SharedCustomerName")
    private String sharedCustomerName;

    /**
     * Earned and spent are separate doubles and nothing here nets one against the other.
     */
    @SerializedName("Earned")
    private double earned;

    @SerializedName("SharedDistance")
    private double sharedDistance;

    @SerializedName("Spent")
    private double spent;

    @SerializedName("ScheduleType")
    private int scheduleType;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public int getSharedCustomerDrivingMode() {
        return sharedCustomerDrivingMode;
    }

    public void setSharedCustomerDrivingMode(int sharedCustomerDrivingMode) {
        this.sharedCustomerDrivingMode = sharedCustomerDrivingMode;
    }

    public String getSharedCustomerName() {
        return sharedCustomerName;
    }

    public void setSharedCustomerName(String sharedCustomerName) {
        this.sharedCustomerName = sharedCustomerName;
    }

    public double getEarned() {
        return earned;
    }

    public void setEarned(double earned) {
        this.earned = earned;
    }

    public double getSharedDistance() {
        return sharedDistance;
    }

    public void setSharedDistance(double sharedDistance) {
        this.sharedDistance = sharedDistance;
    }

    public double getSpent() {
        return spent;
    }

    public void setSpent(double spent) {
        this.spent = spent;
    }

    public int getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(int scheduleType) {
        this.scheduleType = scheduleType;
    }
}
