/*
 * Lets a user name a commute route and pick its start and end points, then saves it to the server.
 * Each button opens the place picker. The chosen place's coordinates are stored, and its place id
 * drives a geo-location lookup whose address components fill the per-endpoint fields. Save reads
 * the name and both button texts, validates them, and posts the route as JSON. A success fetches
 * the customer's routes, caches them in shared preferences and opens the home screen. The fields
 * are shared mutable state, cleared by the reset methods before each new pick.
 */
package com.garmevel.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.garmevel.android.models.AddRoutesModel;
import com.garmevel.android.models.GeoLocationModel;
import com.garmevel.android.models.RoutesDetailsModel;
import com.garmevel.android.models.StatusResponse;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.GetGeoLocationList;
import com.garmevel.android.webservice.WebService;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Besides the Save action, it handles the two address buttons as their click listener. It is also
 * the failure listener for the auto-managed Google API client.
 */
public class AddNewRouteActivity extends CommonActivity implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener {

    private final String TAG = AddNewRouteActivity.class.getName();
    /**
     * These two constants are the request codes passed to startActivityForResult. They also mark
     * the endpoint for fillAddressDetails, so a result's request code tells which address it
     * fills.
     */
    private final int TYPE_STARTING_ADDRESS = 0;
    private final int TYPE_ENDING_ADDRESS = 1;
    /**
     * This request code goes to the Play Services error dialog, so onActivityResult can tell that
     * dialog's reply from a picker result.
     */
    private final int REQUEST_PLAY_SERVICES_REPAIR = 2;
    /**
     * Guards goToNextActivity. It is true between onStart and onStop, so a late server reply
     * cannot open the home screen from a stopped screen.
     */
    private boolean isActivityRunning;
    /**
     * Blocks a second save request while one is in flight. It is set after saveAddress starts, and
     * cleared by the response, by the error or by onStop.
     */
    private boolean isAddingRoute;

    private Button btnStartingAddress, btnEndingAddress;
    /**
     * Filled component by component in fillAddressDetails and read by getAddressDetails. Empty
     * strings mean no component of that kind was found.
     */
    private String startingAddressLine1 = "";
    private String startingAddressLine2 = "";
    private String startingApt = "";
    private String startingCity = "";
    private String startingCountry = "";
    private String startingState = "";

    private String startingZipCode = "";
    /**
     * Taken directly from the picker's LatLng, not from the lookup. The reset methods leave it
     * unchanged, and the next pick overwrites it.
     */
    private double startingLat;
    private double startingLng;
    private String endingAddressLine1 = "";
    private String endingAddressLine2 = "";
    private String endingApt = "";
    private String endingCity = "";
    private String endingCountry = "";
    private String endingState = "";

    private String endingZipCode = "";
    private double endingLat;
    private double endingLng;
    private EditText etRouteName;
    /**
     * Read from the launching intent's extras, with 0 when absent. Any value above 0 adds a back
     * arrow to the toolbar.
     */
    private int fromScreen;
    /**
     * Snapshots taken when Save is tapped. The two addresses are the button texts, so an empty
     * button means that endpoint has no valid place.
     */
    private String routeName;
    private String startingAddress;
    private String endingAddress;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Holds the most recent lookup task. Each pick replaces it with a new task bound to the
     * listener for that endpoint.
     */
    private GetGeoLocationList getGeoLocationList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Crashlytics is started before super.onCreate, so failures during the rest of creation
        // can be reported.
        Fabric.with(this, new Crashlytics());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_route);
        isActivityRunning = true;
        // With enableAutoManage the client follows this activity's lifecycle and reports
        // connection failures to onConnectionFailed below.
        mGoogleApiClient = new GoogleApiClient
                .Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .build();
        fromScreen = getIntent().getIntExtra("fromScreen", 0);
        initializeViews();
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            TextView textView = (TextView) findViewById(R.id.tvTitle);
            textView.setText(R.string.add_route);
            // Only a caller that passes fromScreen above 0 gets a back arrow. It goes through
            // onBackPressed, which also routes to the home screen.
            if (fromScreen > 0) {
                toolbar.setNavigationIcon(R.drawable.ic_action_back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener
                        () {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }
        // The right-hand icon is hidden and replaced by a Save text. That text is the only path
        // into onMenuItemClick.
        ImageView ivRight = (ImageView) findViewById(R.id.ivRight);
        ivRight.setVisibility(View.GONE);
        TextView tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(getString(R.string.save));
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemClick();
            }
        });

    }

    private void initializeViews() {
        setToolbar();
        etRouteName = (EditText) findViewById(R.id.etRouteName);
        btnStartingAddress = (Button) findViewById(R.id.btnStartingAddress);
        btnStartingAddress.setOnClickListener(this);
        btnEndingAddress = (Button) findViewById(R.id.btnEndingAddress);
        btnEndingAddress.setOnClickListener(this);
    }

    private void onMenuItemClick() {
        // The values are trimmed, so a name of only spaces counts as empty and fails validation.
        routeName = etRouteName.getText().toString().trim();
        startingAddress = btnStartingAddress.getText().toString().trim();
        endingAddress = btnEndingAddress.getText().toString().trim();
        if (validateAddressDetails()) {
            hideKeyboard();
            // A second tap while a request is pending passes validation but sends nothing. The
            // flag is set only after the request is started.
            if (!isAddingRoute) {
                saveAddress();
                isAddingRoute = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tapped button is disabled so that repeated taps cannot open several pickers.
        // onActivityResult, the not-available branch below and fillAddressDetails enable it again.
        int id = v.getId();
        switch (id) {
            case R.id.btnEndingAddress:
                btnEndingAddress.setEnabled(false);
                startPlacePickerActivity(TYPE_ENDING_ADDRESS);
                break;
            case R.id.btnStartingAddress:
                btnStartingAddress.setEnabled(false);
                startPlacePickerActivity(TYPE_STARTING_ADDRESS);
                break;
        }
    }

    /**
     * @param requestCode int    request code identifying starting or destination address
     */
    private void startPlacePickerActivity(int requestCode) {
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        try {
            // The request code (0 or 1) comes back in onActivityResult and selects which endpoint
            // the picked place fills.
            startActivityForResult(builder.build(this), requestCode);
        } catch (GooglePlayServicesRepairableException e) {
            // A repairable failure shows the standard Play Services dialog. Its request code (2)
            // makes onActivityResult skip place handling for the reply.
            GoogleApiAvailability.getInstance().getErrorDialog(this, e
                            .getConnectionStatusCode(),
                    REQUEST_PLAY_SERVICES_REPAIR).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            String message = "Google Play Services is " +
                    "not available: " + GoogleApiAvailability.getInstance()
                    .getErrorString(e.errorCode);
            LogUtils.LOGE(TAG, message);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            // No picker opens and no result comes back, so the tapped button is enabled again here.
            btnStartingAddress.setEnabled(true);
            btnEndingAddress.setEnabled(true);
        }
    }

    /**
     * Checks run in a fixed order: name present, name not already used, start picked, end picked.
     * Only the first failure shows a toast. For example, an empty name with no addresses reports
     * only the missing name.
     */
    private boolean validateAddressDetails() {
        if (TextUtils.isEmpty(routeName)) {
            Toast.makeText(this, getString(R.string.toast_please_name_your_route), Toast
                    .LENGTH_SHORT).show();
            return false;
        }
        if (isDuplicateRouteName(routeName)) {
            Toast.makeText(this, getString(R.string.duplicate_route_name), Toast.LENGTH_LONG)
                    .show();
            return false;
        }
        if (TextUtils.isEmpty(startingAddress)) {
            Toast.makeText(this, getString(R.string.toast_please_starting_address), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(endingAddress)) {
            Toast.makeText(this, getString(R.string.toast_please_ending_address), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void saveAddress() {
        // This can be null when the model cannot be turned into JSON. That null body is then
        // passed on to the request unchanged.
        JSONObject jsonObject = getAddressDetails();
        WebService task = new WebService(this);
        // The progress dialog stays up while the route is saved. Error messages are left to
        // WebService, since onError here only clears the flag.
        task.setShowErrMsg(true);
        task.setProgressDialog(R.string.adding_route_finding_matches);
        task.setUrl("https://api.rideshare.example/M2SAddressService.svc/saveAddressForCustomer");
        task.setHeader(getHeader());
        task.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, response);
                // Cleared before parsing, so another save is possible whatever the outcome.
                isAddingRoute = false;
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    StatusResponse statusResponse = gson.fromJson(response, StatusResponse.class);
                    // Code 1000 is success. It marks the customer as having a route and refreshes
                    // the route list. Code 1025 is the server's duplicate-name answer. Any other
                    // code shows nothing.
                    if (statusResponse.getErrorCode() == 1000) {
                        SharedPreferenceManager preferenceManager = new
                                SharedPreferenceManager(AddNewRouteActivity.this);
                        preferenceManager.setBooleanValue("hasRoute", true);
                        Toast.makeText(AddNewRouteActivity.this, getString(R.string
                                .route_added_successfully), Toast.LENGTH_SHORT).show();
                        getUserRoutes();
                    } else if (statusResponse.getErrorCode() == 1025) {
                        Toast.makeText(AddNewRouteActivity.this, getString(R.string
                                .duplicate_route_name), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(AddNewRouteActivity.this, getString(R.string.unable_to_add_route),
                            Toast.LENGTH_LONG).show();

                }

            }

            @Override
            public void onError(VolleyError e) {
                isAddingRoute = false;
            }
        }, jsonObject, WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * Fetches the customer's full route list, sending the body from getUserID. It runs only after
     * a successful save, and on a non-empty list it moves on to the home screen.
     */
    private void getUserRoutes() {
        WebService task = new WebService(this);
        task.setShowErrMsg(true);
        task.setProgressDialog(R.string.getting_route);
        task.setUrl("https://api.rideshare.example/M2SAddressService.svc/getAddressInfoForCustomer");
        task.setHeader(getHeader());
        task.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, response);
                Gson gson = new Gson();
                // Parsed as an array. An empty array or a null parse leaves the user on this
                // screen with nothing cached.
                RoutesDetailsModel[] routesDetails = gson.fromJson(response,
                        RoutesDetailsModel[].class);
                if (routesDetails != null && routesDetails.length > 0) {
                    SharedPreferenceManager preferenceManager = new SharedPreferenceManager
                            (AddNewRouteActivity.this);
                    preferenceManager.setBooleanValue("hasRoute", true);
                    // The cached list under routesModel is the same one isDuplicateRouteName
                    // reads, so later duplicate checks see the new route.
                    preferenceManager.putObject("routesModel", routesDetails);
                    // The last element becomes the selected route. For example, with three routes
                    // the id at index 2 is stored.
                    preferenceManager.setLongValue("selectedAddressId",
                            routesDetails[routesDetails.length - 1].getAddressId());
                    goToNextActivity();
                }
            }

            @Override
            public void onError(VolleyError e) {

            }
        }, getUserID(), WebService.JSON_ARRAY_REQUEST);
    }

    /**
     * Builds the body {"CustomerId": id} from shared preferences. If put throws, the object is
     * still returned, without the key.
     */
    private JSONObject getUserID() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            SharedPreferenceManager preferenceManager = new SharedPreferenceManager(this);
            jsonObject.put("CustomerId", preferenceManager.getCustomerId());
            LogUtils.LOGD(TAG, jsonObject.toString());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    private void goToNextActivity() {
        // onStop clears isActivityRunning and onStart sets it again, so a reply that arrives
        // while the screen is stopped does not open the home screen.
        if (isActivityRunning) {
            Intent homeScreenIntent = new Intent(this, HomeScreenActivity.class);
            // NEW_TASK with CLEAR_TASK makes the home screen the only activity in a fresh task,
            // and finish removes this screen. The extra selectedTab 1 tells it which tab to open.
            homeScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                    .FLAG_ACTIVITY_CLEAR_TASK);
            Bundle bundle = new Bundle();
            bundle.putInt("selectedTab", 1);
            homeScreenIntent.putExtras(bundle);
            startActivity(homeScreenIntent);
            finish();
        }
    }

    /**
     * Both requests send and accept JSON. A new map is built for each call.
     */
    private HashMap<String, String> getHeader() {
        HashMap<String, String> headParams = new HashMap<>();
        headParams.put("Accept", "application/json");
        headParams.put("Content-Type", "application/json; charset=utf-8");
        return headParams;
    }

    private JSONObject getAddressDetails() {
        AddRoutesModel routesModel = new AddRoutesModel();
        routesModel.setCommuteNickName(routeName);
        // Every route saved from this screen is a Daily commute.
        routesModel.setCommuteType("Daily");
        SharedPreferenceManager preferenceManager = new SharedPreferenceManager(AddNewRouteActivity.this);
        routesModel.setCustomerId(preferenceManager.getCustomerId());

        // The start and destination objects are inner-class instances created from this model.
        // They carry the strings collected by fillAddressDetails, "" where no component matched,
        // plus the picker's coordinates.
        AddRoutesModel.StartingAddress startingAddress = routesModel.
                new StartingAddress();
        startingAddress.setAddressLine1(startingAddressLine1);
        startingAddress.setAddressLine2(startingAddressLine2);
        startingAddress.setAptNum(startingApt);
        startingAddress.setCity(startingCity);
        startingAddress.setState(startingState);
        startingAddress.setCountry(startingCountry);
        startingAddress.setLatitude(startingLat);
        startingAddress.setLongitude(startingLng);
        startingAddress.setZipcode(startingZipCode);
        routesModel.setStartingAddress(startingAddress);

        AddRoutesModel.DestinationAddress destinationAddress = routesModel.
                new DestinationAddress();
        destinationAddress.setAddressLine1(endingAddressLine1);
        destinationAddress.setAddressLine2(endingAddressLine2);
        destinationAddress.setAptNum(endingApt);
        destinationAddress.setCity(endingCity);
        destinationAddress.setState(endingState);
        destinationAddress.setCountry(endingCountry);
        destinationAddress.setLatitude(endingLat);
        destinationAddress.setLongitude(endingLng);
        destinationAddress.setZipcode(endingZipCode);
        routesModel.setDestinationAddress(destinationAddress);
        JSONObject jsonObject = null;

        // The model goes through Gson to a string and then into a JSONObject, because the request
        // takes a JSONObject. On a parse failure the method returns null.
        try {
            Gson gson = new Gson();
            String json = gson.toJson(routesModel);
            jsonObject = new JSONObject(json);
            LogUtils.LOGD(TAG, jsonObject.toString());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set on every start, so a save after returning from the place picker still moves on.
        isActivityRunning = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        // The client is disconnected here when the screen stops.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        isActivityRunning = false;
        // Clearing this lets the user save again after coming back, even if an earlier request
        // never answered.
        isAddingRoute = false;
    }

    /**
     * Method checks whether added route name is already used by a saved route.
     *
     * @param routeName Complete name of added route
     * @return boolean true if it is a duplicate otherwise false
     */
    private boolean isDuplicateRouteName(String routeName) {
        // It compares against the routes cached by getUserRoutes, not the server. Having no cache,
        // or an empty one, means no duplicate.
        SharedPreferenceManager preferenceManager = new SharedPreferenceManager(this);
        RoutesDetailsModel[] routesModel = preferenceManager.getObject("routesModel",
                RoutesDetailsModel[].class);
        if (routesModel != null && routesModel.length > 0) {
            for (RoutesDetailsModel routesDetailsModel : routesModel) {
                // The comparison ignores case, so "Work" matches a saved "work".
                if (routesDetailsModel.getCommuteNickName().equalsIgnoreCase(routeName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both buttons are re-enabled even when the picker was cancelled. Otherwise the button
        // tapped in onClick would stay disabled. Only a picker's result carries a place; the
        // Play Services repair dialog answers with its own request code.
        btnStartingAddress.setEnabled(true);
        btnEndingAddress.setEnabled(true);
        if (resultCode == RESULT_OK && requestCode != REQUEST_PLAY_SERVICES_REPAIR) {
            // The place's coordinates are stored directly. Its street, city and postal fields come
            // later, from the lookup keyed by its place id.
            Place place = PlaceAutocomplete.getPlace(this, data);
            double lat = place.getLatLng().latitude;
            double lng = place.getLatLng().longitude;
            if (requestCode == TYPE_STARTING_ADDRESS) {
                // The button text is the address that save validates. It is cleared again if the
                // lookup fails or the country is rejected.
                btnStartingAddress.setText(place.getAddress());
                startingLat = lat;
                startingLng = lng;
                // Resetting before the lookup stops the new components from being appended to the
                // previous pick's address lines.
                resetStartingAddress();
                getGeoLocationList = new GetGeoLocationList(getStartingGeoLocationListTaskListener);
                getGeoLocationList.execute(place.getId());
            } else if (requestCode == TYPE_ENDING_ADDRESS) {
                btnEndingAddress.setText(place.getAddress());
                endingLat = lat;
                endingLng = lng;
                resetEndingAddress();
                getGeoLocationList = new GetGeoLocationList(getEndingGeoLocationListTaskListener);
                getGeoLocationList.execute(place.getId());
            }
        }
    }

    private GetGeoLocationList.GetGeoLocationListTaskListener getStartingGeoLocationListTaskListener = new
            GetGeoLocationList.GetGeoLocationListTaskListener() {

                @Override
                public void onReceivedResponse(String methodName, GeoLocationModel.Result
                        geoLocationModel) {
                    // A null result leaves the fields empty, but the button keeps its text, so the
                    // route can still be saved without address parts.
                    if (geoLocationModel != null) {
                        fillAddressDetails(geoLocationModel.getAddress_components(),
                                TYPE_STARTING_ADDRESS);
                    }
                }

                @Override
                public void onErrorResponse(String methodName) {
                    // Without its address fields the place is picked again: the empty button
                    // fails validation, as after an invalid country.
                    btnStartingAddress.setText(null);
                    Toast.makeText(AddNewRouteActivity.this, getString(R.string.toast_please_starting_address), Toast.LENGTH_SHORT).show();
                }
            };

    private GetGeoLocationList.GetGeoLocationListTaskListener getEndingGeoLocationListTaskListener = new
            GetGeoLocationList.GetGeoLocationListTaskListener() {

                @Override
                public void onReceivedResponse(String methodName, GeoLocationModel.Result
                        geoLocationModel) {
                    if (geoLocationModel != null) {
                        fillAddressDetails(geoLocationModel.getAddress_components(),
                                TYPE_ENDING_ADDRESS);
                    }
                }

                @Override
                public void onErrorResponse(String methodName) {
                    // Clearing the button makes validation ask for the destination again, matching
                    // the start listener.
                    btnEndingAddress.setText(null);
                    Toast.makeText(AddNewRouteActivity.this, getString(R.string.toast_please_ending_address), Toast.LENGTH_SHORT).show();
                }
            };

    /**
     * @param components List<GeoLocationModel.Result.AddressComponents>
     * @param type       int which is used to identify starting or destination address
     */
    private void fillAddressDetails(List<GeoLocationModel.Result.AddressComponents> components,
                                    int type) {
        // Walks the components in order and puts each into one field by its first matching type.
        // Only the branch for the given endpoint runs, and each pass re-enables that endpoint's
        // button. A null list changes nothing.
        if (components != null) {
            for (int i = 0; i < components.size(); i++) {
                GeoLocationModel.Result.AddressComponents addressComponent = components.get(i);
                List<String> addressTypes = addressComponent.getTypes();
                if (type == TYPE_STARTING_ADDRESS) {
                    btnStartingAddress.setEnabled(true);
                    // Street parts are joined with ", " in arrival order. For example,
                    // street_number "12" followed by route "Main St" gives "12, Main St".
                    if (addressTypes.contains("premise") || addressTypes
                            .contains("street_number") || addressTypes.contains
                            ("route")) {
                        if (startingAddressLine1.isEmpty()) {
                            startingAddressLine1 = addressComponent.getShort_name();
                        } else {
                            startingAddressLine1 = startingAddressLine1 + ", " + addressComponent
                                    .getShort_name();
                        }

                    } else if (addressTypes.contains("sublocality") || addressTypes
                            .contains("locality")) {

                        if (startingAddressLine2.isEmpty()) {
                            startingAddressLine2 = addressComponent.getShort_name();
                        } else
                            startingAddressLine2 = startingAddressLine2 + ", " + addressComponent
                                    .getShort_name();
                    } else if (addressTypes.contains("administrative_area_level_2")) {
                        // The second-level administrative area is stored as the city.
                        startingCity = addressComponent.getShort_name();
                    } else if (addressTypes.contains("country")) {
                        startingCountry = addressComponent.getShort_name();
                        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(this);
                        // US territories are accepted for US users
                        if ("US".equalsIgnoreCase(sharedPreferenceManager.getCountry())) {
                            if ("AS".equalsIgnoreCase(startingCountry) ||
                                    "GU".equalsIgnoreCase(startingCountry) ||
                                    "MP".equalsIgnoreCase(startingCountry) ||
                                    "PR".equalsIgnoreCase(startingCountry) ||
                                    "VI".equalsIgnoreCase(startingCountry)) {
                                // For a US user, a pick in one of these territories skips the
                                // country check. It also skips the line-1 fallback for this
                                // component.
                                continue;
                            }
                        }
                        // Any other country that differs from the user's, ignoring case, rejects
                        // the pick. The toast shows, the button and fields are cleared, and the
                        // remaining components are not read.
                        if (!startingCountry.equalsIgnoreCase(sharedPreferenceManager.getCountry())) {
                            Toast.makeText(this, getString(R.string.invalid_route), Toast
                                    .LENGTH_LONG).show();
                            btnStartingAddress.setText(null);
                            resetStartingAddress();
                            return;
                        }
                    } else if (addressTypes.contains("administrative_area_level_1") ||
                            addressTypes.contains("postal_town") ||
                            addressTypes.contains("locality")) {
                        startingState = addressComponent.getShort_name();
                    } else if (addressTypes.contains("postal_code")) {
                        startingZipCode = addressComponent.getShort_name();
                    }
                    if (startingAddressLine1.isEmpty()) {
                        startingAddressLine1 = startingAddressLine2;
                        startingAddressLine2 = "";
                    }
                } else if (type == TYPE_ENDING_ADDRESS) {
                    // Same mapping as the start branch, written into the ending fields.
                    btnEndingAddress.setEnabled(true);
                    if (addressTypes.contains("premise") || addressTypes
                            .contains("street_number") || addressTypes.contains
                            ("route")) {
                        if (endingAddressLine1.isEmpty()) {
                            endingAddressLine1 = addressComponent.getShort_name();
                        } else {
                            endingAddressLine1 = endingAddressLine1 + ", " + addressComponent
                                    .getShort_name();
                        }
                    } else if (addressTypes.contains("sublocality")||addressTypes
                            .contains("locality")) {
                        if (endingAddressLine2.isEmpty()) {
                            endingAddressLine2 = addressComponent.getShort_name();
                        } else
                            endingAddressLine2 = endingAddressLine2 + ", " + addressComponent
                                    .getShort_name();
                    } else if (addressTypes.contains("administrative_area_level_2")) {
                        endingCity = addressComponent.getShort_name();
                    }else if (addressTypes.contains("country")) {
                        endingCountry = addressComponent.getShort_name();
                        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(this);
                        // US territories are accepted for US users
                        if ("US".equalsIgnoreCase(sharedPreferenceManager.getCountry())) {
                            if ("AS".equalsIgnoreCase(endingCountry) ||
                                    "GU".equalsIgnoreCase(endingCountry) ||
                                    "MP".equalsIgnoreCase(endingCountry) ||
                                    "PR".equalsIgnoreCase(endingCountry) ||
                                    "VI".equalsIgnoreCase(endingCountry)) {
                               // Skips both the mismatch check and the line-1 fallback for this
                               // component.
                               continue;
                            }
                        }
                        // A destination outside the user's country is rejected the same way as a
                        // start. Only the destination is cleared, and the loop stops.
                        if (!endingCountry.equalsIgnoreCase(sharedPreferenceManager.getCountry())) {
                            Toast.makeText(this, getString(R.string.invalid_route), Toast
                                    .LENGTH_LONG).show();
                            btnEndingAddress.setText(null);
                            resetEndingAddress();
                            return;
                        }
                    }else if (addressTypes.contains("administrative_area_level_1") ||
                            addressTypes.contains("postal_town") ||
                            addressTypes.contains("locality")) {
                        endingState = addressComponent.getShort_name();
                    } else if (addressTypes.contains("postal_code")) {
                        endingZipCode = addressComponent.getShort_name();
                    }
                    if (endingAddressLine1.isEmpty()) {
                        endingAddressLine1 = endingAddressLine2;
                        endingAddressLine2 = "";
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // onStop has not run yet at this point, so isActivityRunning is still true. The home
        // screen opens on tab 1 even if no route was saved.
        super.onBackPressed();
        goToNextActivity();
    }

    /**
     * Clears everything fillAddressDetails builds, so the next lookup starts from empty strings.
     * Coordinates are left alone because the caller has just set them.
     */
    private void resetStartingAddress() {
        startingAddress = null;
        startingAddressLine1 = "";
        startingAddressLine2 = "";
        startingApt = "";
        startingCity = "";
        startingCountry = "";
        startingState = "";
        startingZipCode = "";
    }

    /**
     * The destination counterpart of resetStartingAddress. It is called before each new
     * destination lookup and when the destination's country is rejected.
     */
    private void resetEndingAddress() {
        endingAddress = null;
        endingAddressLine1 = "";
        endingAddressLine2 = "";
        endingApt = "";
        endingCity = "";
        endingCountry = "";
        endingState = "";
        endingZipCode = "";
    }
}
