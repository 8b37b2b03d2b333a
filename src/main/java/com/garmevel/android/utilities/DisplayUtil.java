/*
 * Converts density-independent sizes to pixels, using the display metrics fetched when the object
 * is built.
 */
package com.garmevel.android.utilities;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {

    private DisplayMetrics displayMetrics;

    public DisplayUtil(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    public int dpToPx(int dp) {
        // Multiplies by the density scale and rounds: 15 dp at density 1.5 is 22.5, which rounds
        // to 23 px.
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Screen width in pixels.
     */
    public int getDeviceWidth() {
        return displayMetrics.widthPixels;
    }
}
