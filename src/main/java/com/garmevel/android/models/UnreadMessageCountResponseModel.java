/*
 * Gson fills the total from TotalUnreadMessageCount; when the key is missing the count stays 0,
 * which looks the same as having no unread messages.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

public class UnreadMessageCountResponseModel {

    @SerializedName("TotalUnreadMessageCount")
    private int totalUnreadMessageCount;

    public int getTotalUnreadMessageCount() {
        return totalUnreadMessageCount;
    }

    public void setTotalUnreadMessageCount(int totalUnreadMessageCount) {
        this.totalUnreadMessageCount = totalUnreadMessageCount;
    }
}
