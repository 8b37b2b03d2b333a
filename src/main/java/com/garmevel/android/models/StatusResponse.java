/*
 * Holds only the ErrorCode of a reply, filled by Gson; when the key is absent the value stays 0.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * Status reply of the back end. 1000 means success.
 */
public class StatusResponse {

    @SerializedName("ErrorCode")
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
