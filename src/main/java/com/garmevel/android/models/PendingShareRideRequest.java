/*
 * Process-wide holder for a share-ride request that has been prepared but not yet carried out.
 * Callers fetch the one instance through getInstance, fill it with the schedule, the other
 * customer's details, a date and flags, and read it back later. setAllToNull discards it, so the
 * next getInstance call starts from a fresh, empty object.
 */
package com.garmevel.android.models;

import de.hdodenhof.circleimageview.CircleImageView;

public class PendingShareRideRequest {

    /**
     * Shared by every caller; it is null until the first getInstance call and again after
     * setAllToNull.
     */
    private static PendingShareRideRequest ourInstance = null;

    private MyScheduleModel myScheduleModel;
    private CircleImageView ivProfilePic;
    private SharedScheduleCustomerModel.Schedules.ScheduleDetails.SharedCustomerDetails sharedCustomerDetails;
    private boolean override;
    /**
     * Only stored here; nothing in this class sets it except the setter and the reset.
     */
    private boolean isPendingExecution;
    private String date;

    /**
     * Creates the instance lazily on first use, or after a reset, and then keeps returning that
     * same object. For example, get, reset and get again gives two different objects, with the
     * second one empty.
     */
    public static PendingShareRideRequest getInstance() {
        if (ourInstance == null)
            ourInstance = new PendingShareRideRequest();
        return ourInstance;
    }

    private PendingShareRideRequest() {
    }

    public CircleImageView getIvProfilePic() {
        return ivProfilePic;
    }

    public void setIvProfilePic(CircleImageView ivProfilePic) {
        this.ivProfilePic = ivProfilePic;
    }

    public MyScheduleModel getMyScheduleModel() {
        return myScheduleModel;
    }

    public void setMyScheduleModel(MyScheduleModel myScheduleModel) {
        this.myScheduleModel = myScheduleModel;
    }

    public SharedScheduleCustomerModel.Schedules.ScheduleDetails.SharedCustomerDetails getSharedCustomerDetails() {
        return sharedCustomerDetails;
    }

    public void setSharedCustomerDetails(SharedScheduleCustomerModel.Schedules.ScheduleDetails.SharedCustomerDetails sharedCustomerDetails) {
        this.sharedCustomerDetails = sharedCustomerDetails;
    }

    public boolean isOverride() {
        return override;
    }

    public void setOverride(boolean override) {
        this.override = override;
    }

    public boolean isPendingExecution() {
        return isPendingExecution;
    }

    public void setPendingExecution(boolean pendingExecution) {
        isPendingExecution = pendingExecution;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Drops the shared reference and also clears every field of this object. The clearing matters
     * because a caller still holding the old reference then sees empty values and no pending flag,
     * instead of the previous request.
     */
    public void setAllToNull() {
        ourInstance = null;
        myScheduleModel = null;
        sharedCustomerDetails = null;
        ivProfilePic = null;
        override = false;
        isPendingExecution = false;
        date = null;
    }
}
