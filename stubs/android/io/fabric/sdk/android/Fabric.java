// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, not served by any registry here):
// Fabric.with only notes the kits in the log; no data leaves the device.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    /**
     * Starts no kit and returns nothing; Fabric's returns its instance.
     */
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d("Fabric", "Kit started without reporting: " + kit.getClass().getSimpleName());
        }
    }
}
