// Stand-in for com.google.android.gms.location.places.Place (Google Places, not served by any
// registry here): a place picked in the place picker.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Only three getters here. The Places SDK's Place also has others, such as getName and
 * getPhoneNumber.
 */
public interface Place {

    String getId();

    CharSequence getAddress();

    LatLng getLatLng();
}
