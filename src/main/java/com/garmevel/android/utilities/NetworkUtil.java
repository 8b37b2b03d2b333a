/*
 * Answers whether the device has a connected network and can tell the user when it does not.
 */
package com.garmevel.android.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garmevel.android.R;

public class NetworkUtil {

    /**
     * True when a network is connected. When none is and showMessage is set, a toast says so. It
     * is posted on the main thread, so a service calling from another thread may use it too.
     */
    public static boolean checkNetwork(final Context context, boolean showMessage) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so both null and a
        // network that is present but not connected count as offline.
        boolean connected = networkInfo != null && networkInfo.isConnected();
        if (!connected && showMessage) {
            // The toast runs only when the main looper reaches it, so the method returns its
            // answer before the message appears.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), R.string.no_internet, Toast.LENGTH_LONG).show();
                }
            });
        }
        return connected;
    }
}
