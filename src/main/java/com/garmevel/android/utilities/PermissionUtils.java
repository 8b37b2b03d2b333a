/*
 * Each method compares the ContextCompat result for one permission against PERMISSION_GRANTED, so
 * anything else, such as a denial, gives false.
 */
package com.garmevel.android.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * True when the permission is already granted; asking for it is up to the caller.
 */
public class PermissionUtils {

    public static boolean checkPermissionForExternalStorage(Activity activity) {
        // Neither method requests the permission or tells denied apart from never asked; both
        // cases give false.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkPermissionForCamera(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }
}
