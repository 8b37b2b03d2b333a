/*
 * Gson maps the JSON key ErrorCode onto errorCode; when the key is absent the field stays 0.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

public class UpdateResponseModel {

    @SerializedName("ErrorCode")
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
