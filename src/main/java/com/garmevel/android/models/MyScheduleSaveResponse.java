/*
 * Carries the server's reply to saving a schedule: the saved schedule's fields, an ErrorCode, and
 * a list of other schedules that clash with it. Gson fills the fields through their
 * @SerializedName keys. The nested ConflictingSchedules is a non-static inner class, so code that
 * creates one with new needs an enclosing response, as in response.new ConflictingSchedules().
 * Unlike MyScheduleModel, this class is not Serializable.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyScheduleSaveResponse {

    @SerializedName("AddressId")
    private int addressId;

    @SerializedName("CommuteNickName")
    private String commuteNickName;

    /**
     * ErrorCode is 0 when the key is missing, so a missing code and an explicit 0 look the same to
     * callers. This class does not interpret its values.
     */
    @SerializedName("ErrorCode")
    private int errorCode;

    @SerializedName("LeavingTime")
    private String leavingTime;

    @SerializedName("ReturningTime")
    private String returningTime;

    @SerializedName("ScheduleDate")
    private String scheduleDate;

    /**
     * ScheduleId is a String here, though ConflictingSchedules and MyScheduleModel hold it as an
     * int. Gson turns a numeric JSON value such as 42 into the text "42", so callers must parse it
     * back before comparing it with those ints.
     */
    @SerializedName("ScheduleId")
    private String scheduleId;

    @SerializedName("ScheduleStatus")
    private int scheduleStatus;

    @SerializedName("ScheduleType")
    private int scheduleType;

    @SerializedName("StartingRideStarted")
    private boolean startingRideStarted;

    /**
     * Declared as ArrayList, so Gson builds an ArrayList. The field stays null when the key is
     * missing or null and is an empty list for an empty JSON array, so callers should test for
     * null as well as for emptiness.
     */
    @SerializedName("ConflictingSchedules")
    private ArrayList<ConflictingSchedules> conflictingSchedules;

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public String getCommuteNickName() {
        return commuteNickName;
    }

    public void setCommuteNickName(String commuteNickName) {
        this.commuteNickName = commuteNickName;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getLeavingTime() {
        return leavingTime;
    }

    public void setLeavingTime(String leavingTime) {
        this.leavingTime = leavingTime;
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

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    /**
     * Returns the stored list rather than a copy, so changes made by callers also change this
     * response.
     */
    public ArrayList<ConflictingSchedules> getConflictingSchedules() {
        return conflictingSchedules;
    }

    public void setConflictingSchedules(ArrayList<ConflictingSchedules> conflictingSchedules) {
        this.conflictingSchedules = conflictingSchedules;
    }

    public int getScheduleStatus() {
        return scheduleStatus;
    }

    public void setScheduleStatus(int scheduleStatus) {
        this.scheduleStatus = scheduleStatus;
    }

    public int getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(int scheduleType) {
        this.scheduleType = scheduleType;
    }

    public boolean isStartingRideStarted() {
        return startingRideStarted;
    }

    public void setStartingRideStarted(boolean startingRideStarted) {
        this.startingRideStarted = startingRideStarted;
    }

    /**
     * One schedule that the save conflicts with. It has the same date, time, status and address
     * fields as the outer response but holds ScheduleId as an int.
     */
    public class ConflictingSchedules{
        @SerializedName("AddressId")
        private int addressId;

        @SerializedName("CommuteNickName")
        private String commuteNickName;

        @SerializedName("LeavingTime")
        private String leavingTime;

        @SerializedName("ReturningTime")
        private String returningTime;

        @SerializedName("ScheduleDate")
        private String scheduleDate;

        @SerializedName("StartingRideStarted")
        private boolean startingRideStarted;

        @SerializedName("ScheduleStatus")
        private int scheduleStatus;

        /**
         * This field is keyed ScheduledType, not ScheduleType as on the outer class, so the two
         * read different JSON names. A reply that sends ScheduleType inside a conflict leaves this
         * field at 0. If the field is renamed, it must keep this key.
         */
        @SerializedName("ScheduledType")
        private int scheduledType;

        @SerializedName("ScheduleId")
        private int scheduleId;

        public int getAddressId() {
            return addressId;
        }

        public void setAddressId(int addressId) {
            this.addressId = addressId;
        }

        public String getCommuteNickName() {
            return commuteNickName;
        }

        public void setCommuteNickName(String commuteNickName) {
            this.commuteNickName = commuteNickName;
        }

        public String getLeavingTime() {
            return leavingTime;
        }

        public void setLeavingTime(String leavingTime) {
            this.leavingTime = leavingTime;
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

        public boolean isStartingRideStarted() {
            return startingRideStarted;
        }

        public void setStartingRideStarted(boolean startingRideStarted) {
            this.startingRideStarted = startingRideStarted;
        }

        public int getScheduleStatus() {
            return scheduleStatus;
        }

        public void setScheduleStatus(int scheduleStatus) {
            this.scheduleStatus = scheduleStatus;
        }

        public int getScheduledType() {
            return scheduledType;
        }

        public void setScheduledType(int scheduledType) {
            this.scheduledType = scheduledType;
        }

        public int getScheduleId() {
            return scheduleId;
        }

        public void setScheduleId(int scheduleId) {
            this.scheduleId = scheduleId;
        }
    }
}
