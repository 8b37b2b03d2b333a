// Stand-in for com.crashlytics.android.Crashlytics (crash reporting kit, not served by any
// registry here): a kit that reports nothing; logged exceptions go to the device log only.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "Exception logged (not reported)", throwable);
    }
}
