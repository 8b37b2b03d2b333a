package com.garmevel.android.models;

/**
 * A saved or conflicting schedule. Every key comes from MyScheduleSaveResponse.
 */
public class ConflictedScheduleResponseModel extends MyScheduleSaveResponse {
}
