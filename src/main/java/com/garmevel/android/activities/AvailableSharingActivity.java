/*
 * Lets the user choose a starting and an ending place with the Play Services place picker, then
 * asks the backend for available shares between them and opens the matches screen. A button tap
 * disables that button and opens the picker with the address type as request code.
 * onActivityResult re-enables the buttons, keeps the coordinates and shows the place's address as
 * button text, clears the stored address strings and starts a GetGeoLocationList lookup by place
 * id. The lookup listener splits the returned components into those strings through
 * fillAddressDetails. The Find menu item checks both button texts, then findSharing posts all
 * stored fields as JSON.
 */
package com.garmevel.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.Gson;
import com.garmevel.android.R;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.AvailableRoutesModel;
import com.garmevel.android.models.CirclesModel;
import com.garmevel.android.models.GeoLocationModel;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.webservice.GetGeoLocationList;
import com.garmevel.android.webservice.WebService;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Coordinates and address strings for each end live in fields shared by the picker result, the
 * lookup listeners and getAddressDetails; the button text doubles as the flag that an end has been
 * picked.
 */
public class AvailableSharingActivity extends CommonActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    private GetGeoLocationList getGeoLocationList;
    private GoogleApiClient mGoogleApiClient;
    private Button btnStartingAddress, btnEndingAddress;
    private double startingLat, startingLng, endingLat, endingLng;
    /**
     * The values 0 and 1 go to the place picker as request codes and come back in onActivityResult
     * to say which end was picked; 2 is kept apart so the repair dialog's result is never read as
     * a place.
     */
    private final int TYPE_STARTING_ADDRESS = 0, TYPE_ENDING_ADDRESS = 1, REQUEST_PLAY_SERVICES_REPAIR = 2;
    private String startingAddressLine1 = "", startingAddressLine2 = "", startingApt = "", startingCity = "", startingCountry = "", startingState = "", startingZipCode = "";
    private String endingAddressLine1 = "", endingAddressLine2 = "", endingApt = "", endingCity = "", endingCountry = "", endingState = "", endingZipCode = "";
    private final String TAG = getClass().getName();
    /**
     * Receives the place-details lookup for the starting place.
     */
    private GetGeoLocationList.GetGeoLocationListTaskListener getStartingGeoLocationListTaskListener = new GetGeoLocationList.GetGeoLocationListTaskListener() {
        @Override
        public void onErrorResponse(String methodName) {
            // The place's details are missing: it is picked again rather than searched without them.
            btnStartingAddress.setText(null);
            Toast.makeText(AvailableSharingActivity.this, getString(R.string.toast_please_starting_address), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onReceivedResponse(String methodName, GeoLocationModel.Result geoLocationModel) {
            // The starting strings were emptied in onActivityResult just before this lookup began,
            // so components are appended from scratch.
            fillAddressDetails(geoLocationModel.getAddress_components(), TYPE_STARTING_ADDRESS);
        }
    };
    private GetGeoLocationList.GetGeoLocationListTaskListener getEndingGeoLocationListTaskListener = new GetGeoLocationList.GetGeoLocationListTaskListener() {
        @Override
        public void onErrorResponse(String methodName) {
            // As for the start: empty text makes validateAndFindSharing refuse the search until an
            // ending place is picked again.
            btnEndingAddress.setText(null);
            Toast.makeText(AvailableSharingActivity.this, getString(R.string.toast_please_ending_address), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onReceivedResponse(String methodName, GeoLocationModel.Result geoLocationModel) {
            fillAddressDetails(geoLocationModel.getAddress_components(), TYPE_ENDING_ADDRESS);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is started before anything else on this screen can fail.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.available_sharing_activity);

        setToolbar();

        // enableAutoManage connects and disconnects the client with this activity's lifecycle and
        // sends unresolved connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .build();


        // Must follow setContentView, since the buttons are looked up in the inflated layout.
        initializeViews();

    }

    /**
     * The toolbar is optional in the layout; when present, its back arrow behaves like the system
     * back key.
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setText(R.string.available_sharing);
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void initializeViews() {
        btnStartingAddress = (Button) findViewById(R.id.btnStartingAddress);
        btnStartingAddress.setOnClickListener(this);
        btnEndingAddress = (Button) findViewById(R.id.btnEndingAddress);
        btnEndingAddress.setOnClickListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.available_sharing, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Find is the only item handled here; every other item goes to the superclass.
        if (id == R.id.actionFind) {
            validateAndFindSharing();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A non-empty button text is the only check: both texts are set when a place is picked and
     * cleared when its lookup fails. The start is checked first, so with neither end picked only
     * the starting-address toast appears.
     */
    private void validateAndFindSharing() {
        if (TextUtils.isEmpty(btnStartingAddress.getText().toString())) {
            Toast.makeText(this, getString(R.string.toast_please_starting_address), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(btnEndingAddress.getText().toString())) {
            Toast.makeText(this, getString(R.string.toast_please_ending_address), Toast.LENGTH_SHORT).show();

        } else {
            findSharing();
        }

    }

    /**
     * Sends the body from getAddressDetails and expects a JSON array back. An empty body, a JSON
     * null or an empty array all end in the no-matches toast; otherwise the raw response string,
     * not the parsed array, is handed to AvailableMatchesActivity under "availableSharing" for it
     * to parse again.
     */
    private void findSharing() {

        WebService webService = new WebService(this);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.finding_matches);
        webService.setUrl("https://app-backend.example/M2SMiscService.svc/GetAvailableShare");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {

                LogUtils.LOGD(TAG, response);

                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(AvailableSharingActivity.this, getString(R.string.no_available_matches), Toast.LENGTH_SHORT).show();
                } else {
                    // Parsed only to count the matches; Gson yields null for a body that is the
                    // JSON literal null.
                    CirclesModel[] circlesModels = new Gson().fromJson(response, CirclesModel[].class);
                    if (circlesModels != null) {
                        if (circlesModels.length == 0) {
                            Toast.makeText(AvailableSharingActivity.this, getString(R.string.no_available_matches), Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(AvailableSharingActivity.this, AvailableMatchesActivity.class);
                            intent.putExtra("availableSharing", response);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(AvailableSharingActivity.this, getString(R.string.no_available_matches), Toast.LENGTH_LONG).show();
                    }
                }


            }

            @Override
            public void onError(VolleyError e) {

            }
        }, getAddressDetails(), WebService.JSON_ARRAY_REQUEST);

    }


    /**
     * Both headers declare JSON for the request and for the reply.
     */
    private HashMap<String, String> getHeader() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }

    /**
     * Copies the stored fields into an AvailableRoutesModel; the address objects are created
     * through the outer instance because they are inner classes of it. If Find is used before a
     * lookup has answered, that end carries its coordinates but empty address strings.
     */
    private JSONObject getAddressDetails() {

        AvailableRoutesModel availableRoutesModel = new AvailableRoutesModel();

        AvailableRoutesModel.StartingAddress sharingRouteModelStartingAddress = availableRoutesModel.new StartingAddress();
        sharingRouteModelStartingAddress.setAddressLine1(startingAddressLine1);
        sharingRouteModelStartingAddress.setAddressLine2(startingAddressLine2);
        sharingRouteModelStartingAddress.setAptNum(startingApt);
        sharingRouteModelStartingAddress.setCity(startingCity);
        sharingRouteModelStartingAddress.setState(startingState);
        sharingRouteModelStartingAddress.setCountry(startingCountry);
        sharingRouteModelStartingAddress.setZipcode(startingZipCode);

        sharingRouteModelStartingAddress.setLatitude(startingLat);
        sharingRouteModelStartingAddress.setLongitude(startingLng);

        availableRoutesModel.setStartingAddress(sharingRouteModelStartingAddress);

        AvailableRoutesModel.DestinationAddress sharingRouteModelDestinationAddress = availableRoutesModel.new DestinationAddress();
        sharingRouteModelDestinationAddress.setAddressLine1(endingAddressLine1);
        sharingRouteModelDestinationAddress.setAddressLine2(endingAddressLine2);
        sharingRouteModelDestinationAddress.setAptNum(endingApt);
        sharingRouteModelDestinationAddress.setCity(endingCity);
        sharingRouteModelDestinationAddress.setState(endingState);
        sharingRouteModelDestinationAddress.setCountry(endingCountry);
        sharingRouteModelDestinationAddress.setZipcode(endingZipCode);

        sharingRouteModelDestinationAddress.setLatitude(endingLat);
        sharingRouteModelDestinationAddress.setLongitude(endingLng);

        availableRoutesModel.setDestinationAddress(sharingRouteModelDestinationAddress);

        // Gson produces a JSON string and JSONObject parses it again, since the web service takes
        // a JSONObject body; if either step throws, null is returned and passed on to JSONRequest.
        JSONObject jsonObject = null;
        try {
            //convert model to json
            String customerJson = new Gson().toJson(availableRoutesModel);

            //convert JSON to JSONObject
            jsonObject = new JSONObject(customerJson);

            LogUtils.LOGD(TAG, jsonObject.toString());
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * Disabling the tapped button keeps a second tap from opening another picker before the first
     * returns; the address type doubles as the request code.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnStartingAddress:
                btnStartingAddress.setEnabled(false);
                startPlacePickerActivity(TYPE_STARTING_ADDRESS);
                break;
            case R.id.btnEndingAddress:
                btnEndingAddress.setEnabled(false);
                startPlacePickerActivity(TYPE_ENDING_ADDRESS);
                break;
        }
    }

    /**
     * For a repairable Play Services problem the error dialog is shown with
     * REQUEST_PLAY_SERVICES_REPAIR, and the buttons stay disabled until onActivityResult runs.
     */
    private void startPlacePickerActivity(int requestCode) {
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        try {
            startActivityForResult(builder.build(this), requestCode);
        } catch (GooglePlayServicesRepairableException e) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, e.getConnectionStatusCode(), REQUEST_PLAY_SERVICES_REPAIR).show();

        } catch (GooglePlayServicesNotAvailableException e) {
            String message = "Google Play Services is not available: " +
                    GoogleApiAvailability.getInstance().getErrorString(e.errorCode);

            LogUtils.LOGE(TAG, message);

            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            // no picker opens and no result comes back to enable the tapped button again
            btnStartingAddress.setEnabled(true);
            btnEndingAddress.setEnabled(true);
        }

    }

    /**
     * Both buttons are re-enabled for every result, including a cancelled picker, before the
     * result is looked at.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        btnStartingAddress.setEnabled(true);
        btnEndingAddress.setEnabled(true);

        // the Play Services repair dialog answers with its own request code and carries no place
        if (resultCode == RESULT_OK && requestCode != REQUEST_PLAY_SERVICES_REPAIR) {
            // Coordinates come straight from the picked place; the finer address fields wait for
            // the lookup below.
            Place place = PlaceAutocomplete.getPlace(this, data);
            double lat = place.getLatLng().latitude;
            double lng = place.getLatLng().longitude;
            if (requestCode == TYPE_STARTING_ADDRESS) {
                btnStartingAddress.setText(place.getAddress());
                startingLat = lat;
                startingLng = lng;
                // clear the previously picked address before filling in the new one
                startingAddressLine1 = startingAddressLine2 = startingCity = startingCountry = startingState = startingZipCode = "";
                // Each pick starts a fresh lookup with the listener for its end; the field keeps
                // only the latest task, so a start lookup and an end lookup can run side by side,
                // each writing only its own strings.
                getGeoLocationList = new GetGeoLocationList(getStartingGeoLocationListTaskListener);
                getGeoLocationList.execute(place.getId());


            } else if (requestCode == TYPE_ENDING_ADDRESS) {
                btnEndingAddress.setText(place.getAddress());
                endingLat = lat;
                endingLng = lng;
                // clear the previously picked address before filling in the new one
                endingAddressLine1 = endingAddressLine2 = endingCity = endingCountry = endingState = endingZipCode = "";
                getGeoLocationList = new GetGeoLocationList(getEndingGeoLocationListTaskListener);
                getGeoLocationList.execute(place.getId());
            }

        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    private void fillAddressDetails(List<GeoLocationModel.Result.AddressComponents> addressComponentsList, int addressType) {

        if (addressComponentsList != null) {
            for (int i = 0; i < addressComponentsList.size(); i++) {

                GeoLocationModel.Result.AddressComponents addressComponents = addressComponentsList.get(i);
                List<String> typeList = addressComponents.getTypes();
                if (addressType == TYPE_STARTING_ADDRESS) {
                    if (typeList.contains("premise") || typeList.contains("street_number") || typeList.contains("route")) {

                        if (startingAddressLine1.isEmpty()) {
                            startingAddressLine1 = addressComponents.getShort_name();

                        } else {
                            startingAddressLine1 = startingAddressLine1 + ", " + addressComponents.getShort_name();
                        }

                    } else if ((typeList.contains("sublocality") || typeList.contains("locality"))) {
                        if (startingAddressLine2.isEmpty()) {
                            startingAddressLine2 = addressComponents.getShort_name();
                        } else {
                            startingAddressLine2 = startingAddressLine2 + ", " + addressComponents.getShort_name();
                        }

                    } else if (typeList.contains("administrative_area_level_2")) {
                        startingCity = addressComponents.getShort_name();
                    } else if (typeList.contains("country")) {
                        startingCountry = addressComponents.getShort_name();
                    } else if (typeList.contains("administrative_area_level_1") || typeList.contains("postal_town") || typeList.contains("locality")) {
                        startingState = addressComponents.getShort_name();
                    } else if (typeList.contains("postal_code")) {
                        startingZipCode = addressComponents.getShort_name();
                    }

                    if (startingAddressLine1.isEmpty()) {
                        startingAddressLine1 = startingAddressLine2;
                        startingAddressLine2 = "";
                    }

                } else if (addressType == TYPE_ENDING_ADDRESS) {
                    if (typeList.contains("premise") || typeList.contains("street_number") || typeList.contains("route")) {

                        if (endingAddressLine1.isEmpty()) {
                            endingAddressLine1 = addressComponents.getShort_name();

                        } else {
                            endingAddressLine1 = endingAddressLine1 + ", " + addressComponents.getShort_name();
                        }

                    } else if ((typeList.contains("sublocality") || typeList.contains("locality"))) {
                        if (endingAddressLine2.isEmpty()) {
                            endingAddressLine2 = addressComponents.getShort_name();
                        } else {
                            endingAddressLine2 = endingAddressLine2 + ", " + addressComponents.getShort_name();
                        }

                    } else if (typeList.contains("administrative_area_level_2")) {
                        endingCity = addressComponents.getShort_name();
                    } else if (typeList.contains("country")) {
                        endingCountry = addressComponents.getShort_name();
                    } else if (typeList.contains("administrative_area_level_1") || typeList.contains("postal_town") || typeList.contains("locality")) {
                        endingState = addressComponents.getShort_name();
                    } else if (typeList.contains("postal_code")) {
                        endingZipCode = addressComponents.getShort_name();
                    }

                    if (endingAddressLine1.isEmpty()) {
                        endingAddressLine1 = endingAddressLine2;
                        endingAddressLine2 = "";
                    }
                }

            }


        }


    }


}
