/*
 * Body of a share-ride request that Gson turns into JSON: the caller's schedule, the other
 * customer's schedule, a date, two durations, an overlap value and two flags. Callers fill it
 * through the setters before it is sent. Each field goes out under the key named in its
 * annotation. Unset numbers go out as 0 and booleans as false.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

public class ShareRideJsonRequestModel {

    /**
     * The caller's own schedule, written out under "MySchedule".
     */
    @SerializedName("MySchedule")
    private MyScheduleModel myScheduleModel;

    /**
     * The other customer's side of the share, built from the nested class below.
     */
    @SerializedName("SharedCustomerSchedule")
    private SharedCustomerSchedule sharedCustomerSchedule;

    /**
     * Sent as whatever string the caller sets; no format is imposed here.
     */
    @SerializedName("Date")
    private String date;

    /**
     * Duration values are plain ints copied in by the caller; nothing here derives them.
     */
    @SerializedName("DestinationDuration")
    private int destinationDuration;

    @SerializedName("OriginDuration")
    private int originDuration;

    /**
     * Sent under the key "Overlap". ScheduleRidesModel reads a similar figure from
     * "OverlapPercentage"; that is a different key.
     */
    @SerializedName("Overlap")
    private int overlap;

    /**
     * Boolean flags with separate keys. Forgetting to set one sends false, not an omitted value.
     */
    @SerializedName("UpdateMySchedule")
    private boolean updateMySchedule;

    @SerializedName("Override")
    private boolean override;

    public MyScheduleModel getMyScheduleModel() {
        return myScheduleModel;
    }

    public void setMyScheduleModel(MyScheduleModel myScheduleModel) {
        this.myScheduleModel = myScheduleModel;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public SharedCustomerSchedule getSharedCustomerSchedule() {
        return sharedCustomerSchedule;
    }

    public void setSharedCustomerSchedule(SharedCustomerSchedule sharedCustomerSchedule) {
        this.sharedCustomerSchedule = sharedCustomerSchedule;
    }

    public int getDestinationDuration() {
        return destinationDuration;
    }

    public void setDestinationDuration(int destinationDuration) {
        this.destinationDuration = destinationDuration;
    }

    public int getOriginDuration() {
        return originDuration;
    }

    public void setOriginDuration(int originDuration) {
        this.originDuration = originDuration;
    }

    public int getOverlap() {
        return overlap;
    }

    public void setOverlap(int overlap) {
        this.overlap = overlap;
    }

    public boolean isUpdateMySchedule() {
        return updateMySchedule;
    }

    public void setUpdateMySchedule(boolean updateMySchedule) {
        this.updateMySchedule = updateMySchedule;
    }

    public boolean isOverride() {
        return override;
    }

    public void setOverride(boolean override) {
        this.override = override;
    }

    /**
     * Non-static inner class with the subset of customer fields this request sends. Its keys
     * AddressId, CustomerId, DrivingMode, ScheduleStatus and ScheduleType also appear in
     * ScheduleRidesModel's customer entries.
     */
    public class SharedCustomerSchedule {
        @SerializedName("AddressId")
        private int addressId;

        @SerializedName("CustomerId")
        private int customerId;

        @SerializedName("DrivingMode")
        private int drivingMode;

        @SerializedName("ScheduleStatus")
        private int scheduleStatus;

        /**
         * The capitalised field name does not matter for JSON because the annotation fixes the key
         * as "LeavingTime".
         */
        @SerializedName("LeavingTime")
        private String LeavingTime;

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

        public int getScheduleStatus() {
            return scheduleStatus;
        }

        public void setScheduleStatus(int scheduleStatus) {
            this.scheduleStatus = scheduleStatus;
        }

        public String getLeavingTime() {
            return LeavingTime;
        }

        public void setLeavingTime(String leavingTime) {
            LeavingTime = leavingTime;
        }

        public int getScheduleType() {
            return scheduleType;
        }

        public void setScheduleType(int scheduleType) {
            this.scheduleType = scheduleType;
        }
    }
}
