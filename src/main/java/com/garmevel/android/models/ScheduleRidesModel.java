/*
 * Gson data holder for one scheduled date: the caller's own schedule, the date string, and a list
 * of other customers whose schedules can share the ride. Each customer entry carries ids, a
 * driving mode, times, an overlap figure, durations and status codes, each read from the JSON key
 * named in its annotation. None of the values are checked or derived here.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScheduleRidesModel {

    /**
     * Bound to the same "MySchedule" key that ShareRideJsonRequestModel uses for its own schedule
     * field.
     */
    @SerializedName("MySchedule")
    private MyScheduleModel myScheduleModel;

    /**
     * Stays in whatever format the server sends; nothing here parses it.
     */
    @SerializedName("ScheduleDate")
    private String scheduleDate;

    /**
     * Null when the key is absent, and not an empty list, so callers must check it before
     * iterating.
     */
    @SerializedName("SharedCustomerDetails")
    private List<SharedCustomerDetails> sharedCustomerDetailsList;

    public MyScheduleModel getMyScheduleModel() {
        return myScheduleModel;
    }

    public void setMyScheduleModel(MyScheduleModel myScheduleModel) {
        this.myScheduleModel = myScheduleModel;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public List<SharedCustomerDetails> getSharedCustomerDetailsList() {
        return sharedCustomerDetailsList;
    }

    public void setSharedCustomerDetailsList(List<SharedCustomerDetails> sharedCustomerDetailsList) {
        this.sharedCustomerDetailsList = sharedCustomerDetailsList;
    }

    /**
     * Non-static inner class describing one customer whose schedule can be shared with the
     * caller's.
     */
    public class SharedCustomerDetails {

        @SerializedName("AddressId")
        private int addressId;

        @SerializedName("CustomerId")
        private int customerId;

        @SerializedName("DrivingMode")
        private int drivingMode;

        @SerializedName("Name")
        private String name;

        /**
         * A whole-number percentage as sent; this class does not compute it or limit it to a
         * range.
         */
        @SerializedName("OverlapPercentage")
        private int overlapPercentage;

        @SerializedName("ProfileImageURL")
        private String profileImageURL;

        /**
         * The JSON keys here mix cases ("Returning_Time" and "Starting_time"). Gson matches them
         * exactly as written, so the annotations must keep this spelling.
         */
        @SerializedName("Returning_Time")
        private String returningTime;

        @SerializedName("ScheduleStatus")
        private int scheduleStatus;

        @SerializedName("Starting_time")
        private String startingTime;

        /**
         * An integer as sent, with no unit stated or conversion done here.
         */
        @SerializedName("ExtraDrive")
        private int extraDrive;

        /**
         * False when the key is missing, as with any absent boolean.
         */
        @SerializedName("SharedWithMe")
        private boolean sharedWithMe;

        /**
         * Origin and destination durations are kept separate; this class never adds them or
         * compares them.
         */
        @SerializedName("OriginDuration")
        private int originDuration;

        @SerializedName("DestinationDuration")
        private int destinationDuration;

        /**
         * An integer code stored unchanged, with no meaning given to its values here.
         */
        @SerializedName("OddEvenVehicle")
        private int oddEvenVehicle;

        /**
         * Kept as a String, unlike the int ids above, so it may be null when absent, not zero.
         */
        @SerializedName("LinkedScheduleId")
        private String linkedScheduleId;

        /**
         * ScheduleType is mapped here as an int, as in PastRidesModel and in the request's inner
         * schedule.
         */
        @SerializedName("ScheduleType")
        private int scheduleType;

        public int getAddressId() {
            return addressId;
        }

        public void setAddressId(int addressId) {
            this.addressId = addressId;
        }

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

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getOverlapPercentage() {
            return overlapPercentage;
        }

        public void setOverlapPercentage(int overlapPercentage) {
            this.overlapPercentage = overlapPercentage;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public void setProfileImageURL(String profileImageURL) {
            this.profileImageURL = profileImageURL;
        }

        public String getReturningTime() {
            return returningTime;
        }

        public void setReturningTime(String returningTime) {
            this.returningTime = returningTime;
        }

        public int getScheduleStatus() {
            return scheduleStatus;
        }

        public void setScheduleStatus(int scheduleStatus) {
            this.scheduleStatus = scheduleStatus;
        }

        public String getStartingTime() {
            return startingTime;
        }

        public void setStartingTime(String startingTime) {
            this.startingTime = startingTime;
        }

        public int getExtraDrive() {
            return extraDrive;
        }

        public void setExtraDrive(int extraDrive) {
            this.extraDrive = extraDrive;
        }

        public boolean isSharedWithMe() {
            return sharedWithMe;
        }

        public void setSharedWithMe(boolean sharedWithMe) {
            this.sharedWithMe = sharedWithMe;
        }

        public int getOriginDuration() {
            return originDuration;
        }

        public void setOriginDuration(int originDuration) {
            this.originDuration = originDuration;
        }

        public int getDestinationDuration() {
            return destinationDuration;
        }

        public void setDestinationDuration(int destinationDuration) {
            this.destinationDuration = destinationDuration;
        }

        public int getOddEvenVehicle() {
            return oddEvenVehicle;
        }

        public void setOddEvenVehicle(int oddEvenVehicle) {
            this.oddEvenVehicle = oddEvenVehicle;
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
}
