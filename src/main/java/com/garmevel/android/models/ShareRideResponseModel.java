/*
 * Response to a share-ride call that extends StatusResponse. It adds the list of schedules that
 * conflict with the requested share, read from the "ConflictingSchedules" key.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShareRideResponseModel extends StatusResponse {

    /**
     * Null when the response has no such key, so an empty result and an absent one must both be
     * handled.
     */
    @SerializedName("ConflictingSchedules")
    private List<ConflictedScheduleResponseModel> conflictingSchedules;

    public List<ConflictedScheduleResponseModel> getConflictingSchedules() {
        return conflictingSchedules;
    }

    public void setConflictingSchedules(List<ConflictedScheduleResponseModel> conflictingSchedules) {
        this.conflictingSchedules = conflictingSchedules;
    }
}
