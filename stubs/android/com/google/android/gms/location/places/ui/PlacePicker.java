// Stand-in for com.google.android.gms.location.places.ui.PlacePicker (Google Places, not served
// by any registry here): IntentBuilder.build opens the stand-in PlacePickerActivity.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class PlacePicker {

    public static class IntentBuilder {

        /**
         * Never throws here; Play services throws these when it is unavailable.
         */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlacePickerActivity.class);
        }
    }
}
