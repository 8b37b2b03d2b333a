/*
 * Maps the three integer bank-account status codes to display messages, held in a static
 * SparseArray filled once when the class loads.
 */
package com.garmevel.android.utilities;

import android.util.SparseArray;

public class RazorPayStatusUtils {

    public static final int REGISTRATION_IN_PROCESS = 0;
    public static final int REGISTERED = 1;
    public static final int RECENT_TRANSFER_FAILED = 2;

    private static SparseArray<String> statusKeyValue;

    static {

        statusKeyValue = new SparseArray<>();
        statusKeyValue.put(REGISTRATION_IN_PROCESS, "Registration in process");
        statusKeyValue.put(REGISTERED, "Registered");
        statusKeyValue.put(RECENT_TRANSFER_FAILED, "Recent transfer failed, please resubmit");
    }

    /**
     * SparseArray.get returns null for any key other than the three constants.
     */
    public static String getValue(int key) {

        return statusKeyValue.get(key);
    }
}
