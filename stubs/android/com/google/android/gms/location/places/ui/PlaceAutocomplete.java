// Stand-in for com.google.android.gms.location.places.ui.PlaceAutocomplete (Google Places, not
// served by any registry here): getPlace reads the picked place back from a picker result.
package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;

public class PlaceAutocomplete {

    /**
     * Looks the id up again in /places.json, giving null if it is not listed; Play services reads
     * the Place from the intent itself.
     */
    public static Place getPlace(Context context, Intent intent) {
        return PlaceList.find(intent.getStringExtra(PlacePickerActivity.EXTRA_PLACE_ID));
    }
}
