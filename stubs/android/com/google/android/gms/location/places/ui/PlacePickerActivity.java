// Stand-in for the place picker screen of Google Places (not served by any registry here): a
// plain list of the place names from /places.json; a tap returns RESULT_OK with the place id.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class PlacePickerActivity extends Activity {

    static final String EXTRA_PLACE_ID = "place_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pick a place");
        final List<PlaceList.Entry> places = PlaceList.load();
        List<String> names = new ArrayList<>();
        for (PlaceList.Entry place : places) {
            names.add(place.getName());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_PLACE_ID, places.get(position).getId()));
                finish();
            }
        });
        setContentView(listView);
    }
}
