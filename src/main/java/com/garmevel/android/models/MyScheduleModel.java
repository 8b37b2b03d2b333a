/*
 * One schedule entry read from JSON, with its date, leaving and returning times, driving mode,
 * status and which ride legs have started. GetScheduleModel holds a list of these. It implements
 * Serializable without declaring a serialVersionUID, so the JVM derives one from the shape of the
 * class, and adding, removing or retyping a field makes copies serialized earlier fail to
 * deserialize. Integer codes such as DrivingMode, ScheduleStatus, TripType and ScheduleType are
 * stored raw and not interpreted here.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MyScheduleModel implements Serializable {
    @SerializedName("CustomerId")
    private int customerId;

    /**
     * DrivingMode is an int here. Gson accepts a quoted numeric string such as "2" for an int
     * field, but a fractional or non-numeric value makes parsing fail.
     */
    @SerializedName("DrivingMode")
    private int drivingMode;

    @SerializedName("LeavingTime")
    private String leavingTime;

    /**
     * Override is a plain flag that defaults to false when missing, and this class does not act on
     * it.
     */
    @SerializedName("Override")
    private boolean override;

    @SerializedName("ReturningTime")
    private String returningTime;

    @SerializedName("ScheduleDate")
    private String scheduleDate;

    /**
     * ScheduleId is an int while LinkedScheduleId below is a String, so comparing the two needs a
     * conversion. A numeric JSON LinkedScheduleId such as 42 is read as the text "42".
     */
    @SerializedName("ScheduleId")
    private int scheduleId;

    @SerializedName("ScheduleStatus")
    private int scheduleStatus;

    @SerializedName("TripType")
    private int tripType;

    /**
     * This address id is separate from AddressId below, and both default to 0 when their key is
     * missing.
     */
    @SerializedName("SharingScheduleForAddressId")
    private int sharingScheduleForAddressId;

    @SerializedName("AddressId")
    private int addressId;

    /**
     * The starting and returning legs are tracked by separate flags, and nothing here stops the
     * returning flag from being true while the starting flag is false.
     */
    @SerializedName("StartingRideStarted")
    private boolean startingRideStarted;

    @SerializedName("ReturningRideStarted")
    private boolean returningRideStarted;

    @SerializedName("LinkedScheduleId")
    private String linkedScheduleId;

    @SerializedName("ScheduleType")
    private int scheduleType;

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public int getDrivingMode() {
        return drivingMode;
    }

    public void setDrivingMode(int drivingMode) {
        this.drivingMode = drivingMode;
    }

    public String getLeavingTime() {
        return leavingTime;
    }

    public void setLeavingTime(String leavingTime) {
        this.leavingTime = leavingTime;
    }

    public boolean isOverride() {
        return override;
    }

    public void setOverride(boolean override) {
        this.override = override;
    }

    public String getReturningTime() {
        return returningTime;
    }

    public void setReturningTime(String returningTime) {
        this.returningTime = returningTime;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public int getScheduleStatus() {
        return scheduleStatus;
    }

    public void setScheduleStatus(int scheduleStatus) {
        this.scheduleStatus = scheduleStatus;
    }

    public int getTripType() {
        return tripType;
    }

    public void setTripType(int tripType) {
        this.tripType = tripType;
    }

    public int getSharingScheduleForAddressId() {
        return sharingScheduleForAddressId;
    }

    public void setSharingScheduleForAddressId(int sharingScheduleForAddressId) {
        this.sharingScheduleForAddressId = sharingScheduleForAddressId;
    }

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public boolean isStartingRideStarted() {
        return startingRideStarted;
    }

    public void setStartingRideStarted(boolean startingRideStarted) {
        this.startingRideStarted = startingRideStarted;
    }

    public boolean isReturningRideStarted() {
        return returningRideStarted;
    }

    public void setReturningRideStarted(boolean returningRideStarted) {
        this.returningRideStarted = returningRideStarted;
    }

    public String getLinkedScheduleId() {
        return linkedScheduleId;
    }

    public void setLinkedScheduleId(String linkedScheduleId) {
        this.linkedScheduleId = linkedScheduleId;
    }

    public int getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(int scheduleType) {
        this.scheduleType = scheduleType;
    }
}
