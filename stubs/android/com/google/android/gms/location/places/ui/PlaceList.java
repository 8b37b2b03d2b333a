// Part of the Google Places stand-in (not served by any registry here): reads the places that
// the picker offers from the class-path resource /places.json, a JSON array of
// {"place_id", "name", "formatted_address", "lat", "lng", ...} (the same file the back-end
// stand-in answers place details from).
package com.google.android.gms.location.places.ui;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

final class PlaceList {

    private PlaceList() {
    }

    static List<Entry> load() {
        List<Entry> places = new ArrayList<>();
        try (InputStream in = PlaceList.class.getResourceAsStream("/places.json")) {
            if (in == null) {
                throw new IllegalStateException("/places.json is not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject place = array.getJSONObject(i);
                places.add(new Entry(place.getString("place_id"), place.getString("name"),
                        place.getString("formatted_address"),
                        new LatLng(place.getDouble("lat"), place.getDouble("lng"))));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read /places.json", e);
        }
        return places;
    }

    static Place find(String placeId) {
        for (Entry entry : load()) {
            if (entry.getId().equals(placeId)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Entry implements only getId, getAddress and getLatLng of Place; the library's Place also
     * declares getName, getPhoneNumber, getRating and more, and this getName is package-private,
     * so the stub's Place cannot declare it.
     */
    static final class Entry implements Place {

        private final String id;
        private final String name;
        private final String address;
        private final LatLng latLng;

        Entry(String id, String name, String address, LatLng latLng) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.latLng = latLng;
        }

        @Override
        public String getId() {
            return id;
        }

        String getName() {
            return name;
        }

        @Override
        public CharSequence getAddress() {
            return address;
        }

        @Override
        public LatLng getLatLng() {
            return latLng;
        }
    }
}
