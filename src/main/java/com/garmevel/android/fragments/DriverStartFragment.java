/*
 * Shows a driver one upcoming shared ride and lets them call or message the rider, open either
 * address in a maps app, or cancel the ride. newInstance packs an UpcomingRidesModel into the
 * arguments and onCreate unpacks it. Each onResume binds the views and then fills them from the
 * model. setData also copies the phone number, country code, shared customer id and coordinates
 * into fields that the click handlers later read. The host activity must implement
 * OnRideStatusChangeListener, which is told to show, hide or run a refresh. When the fragment
 * stops and the model says the shared customer started the ride, it posts a start-ride request.
 */
package com.garmevel.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garmevel.android.AppController;
import com.garmevel.android.R;
import com.garmevel.android.activities.CustomerMessageActivity;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.interfaces.OnRideStatusChangeListener;
import com.garmevel.android.models.CustomerProfileModel;
import com.garmevel.android.models.UpcomingRidesModel;
import com.garmevel.android.utilities.DecimalFormattedString;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.webservice.WebService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class DriverStartFragment extends Fragment implements View.OnClickListener{


    /**
     * Runtime class name, used as the log tag for request parameters and responses.
     */
    private final String TAG = getClass().getName();

    /**
     * Stored in onAttach and used for toasts, building web service calls, setting up the image
     * loader and resolving intents.
     */
    private Context context;
    private View rootView;

    /**
     * Ride being shown. It is null when the fragment was created without arguments; onResume then
     * skips setData and onStop sends nothing.
     */
    private UpcomingRidesModel upcomingRidesModel;
    private TextView tvEarned, tvRider, tvPickUpTime, tvMilesEarned, tvStartingAddress, tvEndingAddress, tvCancelRide, tvAskRideMessage, tvPotentialToEarn;
    private String milesEarned = "To be provided by API";
    private LinearLayout llCall, llMessage;
    private ImageView ivProfilePic;
    private String profilePicUrl;
    private String phoneNumber, userName, countryCode, startTime, date;
    private int customerId, sharedCustomerId;
    /**
     * Copied from the addresses in setAddressData. They stay 0 when an address is null, and
     * openMapsApp treats 0 as an unknown location.
     */
    private float pickupLat, pickupLong, destinationLat, destinationLong;
    private OnRideStatusChangeListener listener;
    /**
     * When true, setData swaps the two addresses. Nothing in this class assigns it, so it keeps
     * its default false.
     */
    private boolean isReturning;
    private CustomerProfileModel customerProfileModel;

    public DriverStartFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            upcomingRidesModel = (UpcomingRidesModel) bundle.getSerializable("upcomingRide");
        }
    }

    /**
     * Arguments survive fragment recreation, unlike constructor parameters. The "upcomingRide" key
     * must match the one onCreate reads.
     */
    public static DriverStartFragment newInstance(UpcomingRidesModel upcomingRidesModel) {
        Bundle args = new Bundle();
        args.putSerializable("upcomingRide", upcomingRidesModel);
        DriverStartFragment fragment = new DriverStartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_driver_start, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Casting here means a host that lacks the listener fails at attach time instead of later,
        // when setData or cancelRide call it.
        try {
            listener = (OnRideStatusChangeListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are looked up again on every resume. setData must run after this because it writes
        // into those fields.
        initializeViews();
        if (upcomingRidesModel != null)
            setData();
    }

    /**
     * Binds each view from rootView and makes this fragment the click handler for both addresses,
     * cancel, call and message. The rider and pick-up lines get interim text from userName and
     * startTime, which setData overwrites when a model exists.
     */
    private void initializeViews(){
        tvEarned = (TextView) rootView.findViewById(R.id.tvEarned);
        tvRider = (TextView) rootView.findViewById(R.id.tvRider);
        tvRider.setText(String.format(getString(R.string.rider_name), userName));
        tvPickUpTime = (TextView) rootView.findViewById(R.id.tvPickUpTime);
        tvPickUpTime.setText(String.format(getString(R.string.pick_up_time), startTime));
        tvMilesEarned = (TextView) rootView.findViewById(R.id.tvMilesEarned);
        tvStartingAddress = (TextView) rootView.findViewById(R.id.tvStartingAddress);
        tvStartingAddress.setOnClickListener(this);
        tvEndingAddress = (TextView) rootView.findViewById(R.id.tvEndingAddress);
        tvEndingAddress.setOnClickListener(this);
        tvCancelRide = (TextView) rootView.findViewById(R.id.tvCancelRide);
        tvCancelRide.setOnClickListener(this);
        llCall = (LinearLayout) rootView.findViewById(R.id.llCall);
        llCall.setOnClickListener(this);
        llMessage = (LinearLayout) rootView.findViewById(R.id.llMessage);
        llMessage.setOnClickListener(this);
        ivProfilePic = (ImageView) rootView.findViewById(R.id.ivProfilePic);
        tvAskRideMessage = (TextView) rootView.findViewById(R.id.tvAskRideMessage);
        tvPotentialToEarn = (TextView) rootView.findViewById(R.id.tvPotentialToEarn);

    }

    /**
     * isSharedCustomerStartedRide drives the visibility pairs. When true, the earned line shows
     * and the ask-ride message, potential-to-earn line and cancel option hide. When false, it is
     * the reverse. Both money lines format the same getEarned value with the currency unit.
     */
    private void setData() {
        tvRider.setText(String.format(getString(R.string.rider_name), upcomingRidesModel.getSharedCustomerName()));
        tvPickUpTime.setText(String.format(getString(R.string.pick_up_time), upcomingRidesModel.getScheduledTime()));
        // Miles are decimal-formatted and combined with the distance unit string through the
        // distance_shared format.
        tvMilesEarned.setText(String.format(getString(R.string.distance_shared), DecimalFormattedString.getDecimalFormatted(upcomingRidesModel.getMiles()), getString(R.string.distance_unit)));
        phoneNumber = upcomingRidesModel.getPhoneNumber();
        countryCode = upcomingRidesModel.getCountryCode();
        sharedCustomerId = upcomingRidesModel.getSharedCustomerId();
        // The swap decides which address fills the starting and ending views, and so which
        // coordinates become pickup and destination.
        if (isReturning)
            setAddressData(upcomingRidesModel.getDestinationAddress(), upcomingRidesModel.getStartingAddress());
        else
            setAddressData(upcomingRidesModel.getStartingAddress(), upcomingRidesModel.getDestinationAddress());

        profilePicUrl = upcomingRidesModel.getProfileImageURL();
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_profile_pic).showImageForEmptyUri(R.drawable.icon_profile_pic).showImageOnFail(R.drawable.icon_profile_pic).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
        // The loader is set up from the context before displayImage is called. The profile
        // placeholder shows while loading, for an empty URL and on failure, and images are cached
        // in memory and on disk.
        AppController.setupUniversalImageLoader(context);
        ImageLoader.getInstance().displayImage(profilePicUrl, ivProfilePic, options, null);

        tvEarned.setVisibility(upcomingRidesModel.isSharedCustomerStartedRide() ? View.VISIBLE : View.GONE);
        tvEarned.setText(String.format(getString(R.string.earned_value), getString(R.string.currency_unit), DecimalFormattedString.getDecimalFormatted(upcomingRidesModel.getEarned())));

        tvAskRideMessage.setVisibility(upcomingRidesModel.isSharedCustomerStartedRide() ? View.GONE : View.VISIBLE);
        tvPotentialToEarn.setVisibility(upcomingRidesModel.isSharedCustomerStartedRide() ? View.GONE : View.VISIBLE);
        tvPotentialToEarn.setText(String.format(getString(R.string.potential_to_earn_value), getString(R.string.currency_unit), DecimalFormattedString.getDecimalFormatted(upcomingRidesModel.getEarned())));

        // The refresh control follows the cancel option: it is hidden once the shared customer has
        // started, and shown otherwise.
        if (upcomingRidesModel.isSharedCustomerStartedRide()){
            listener.hideRefresh();
            tvCancelRide.setVisibility(View.GONE);
        }else {
            listener.showRefresh();
            tvCancelRide.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {

        // Call and message need the non-empty phone number copied in setData; otherwise a toast
        // shows and nothing launches. Address taps pass the displayed text, with line breaks
        // turned into spaces, as the map label.
        switch (view.getId()) {
            case R.id.llCall:
                if (TextUtils.isEmpty(phoneNumber))
                    Toast.makeText(context, getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
                else
                    callUser();
                break;
            case R.id.llMessage:
                if (TextUtils.isEmpty(phoneNumber))
                    Toast.makeText(context, getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
                else
                    goToMessagingScreen();
                break;
            case R.id.tvCancelRide:
                cancelRide();
                break;
            case R.id.tvEndingAddress:
                openMapsApp(destinationLat, destinationLong, getString(R.string.destination_address), tvEndingAddress.getText().toString().replace("\n", " "));
                break;
            case R.id.tvStartingAddress:
                openMapsApp(pickupLat, pickupLong, getString(R.string.pick_up_address), tvStartingAddress.getText().toString().replace("\n", " "));
                break;
        }
    }


    /**
     * Posts the JSON body from startRideRequest with JSON headers and error messages enabled, and
     * only logs the response. Unlike cancelRide, it sets no progress dialog, because it runs from
     * onStop.
     */
    private void startRide(){
        WebService webService = new WebService(context);
        webService.setShowErrMsg(true);
        webService.setUrl("https://api.rideshare.example/M2SDashboardService.svc/StartRide");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, response);
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, startRideRequest() , WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * Sends both schedule ids and the ride type. If a put throws, the stack trace is printed and
     * whatever was already added is returned.
     */
    private JSONObject startRideRequest(){
        JSONObject parameters = null;
        try {
            parameters = new JSONObject();
            parameters.put("CustomerScheduleId", upcomingRidesModel.getCustomerScheduleId());
            parameters.put("RideType", upcomingRidesModel.getRideType());
            parameters.put("SharedCustomerScheduleId", upcomingRidesModel.getSharedCustomerScheduleId());
            LogUtils.LOGD(TAG, parameters.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parameters;
    }

    /**
     * Shows a please-wait dialog during the call. On a response, it logs it and asks the listener
     * to refresh.
     */
    private void cancelRide(){
        WebService webService = new WebService(context);
        webService.setShowErrMsg(true);
        webService.setUrl("https://api.rideshare.example/M2SScheduleService.svc/CancelScheduledRide");
        webService.setProgressDialog(R.string.please_wait);
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, response);
                listener.refresh();
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, cancelRideRequest() , WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * SharedCustomerScheduleId is added only when it is positive. For example, 0 leaves it out, so
     * the body holds only CustomerScheduleId.
     */
    private JSONObject cancelRideRequest(){
        JSONObject parameters = null;
        try {
            parameters = new JSONObject();
            parameters.put("CustomerScheduleId", upcomingRidesModel.getCustomerScheduleId());
            int sharedCustomerScheduleId = upcomingRidesModel.getSharedCustomerScheduleId();
            if (sharedCustomerScheduleId >0)
                parameters.put("SharedCustomerScheduleId", sharedCustomerScheduleId);

            LogUtils.LOGD(TAG, parameters.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parameters;
    }


    /**
     * Both requests use the same JSON Accept and Content-Type headers, in a new map built on each
     * call.
     */
    private HashMap<String, String> getHeader(){
        HashMap<String, String> header = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/json; charset=utf-8");
        return header;
    }

    /**
     * A latitude or longitude of 0 shows a toast instead. Otherwise the point is written twice, as
     * the centre and as the query, with the encoded address as label. For example, 40.5 and -74.25
     * give geo:40.500000,-74.250000?q=40.500000,-74.250000(...). Locale.ENGLISH keeps the dot as
     * decimal separator. The intent starts only if some app resolves it.
     */
    private void openMapsApp(float latitude, float longitude, String addressTitle, String address){
        if (latitude ==0 || longitude ==0)
            Toast.makeText(context, "Unknown Location!", Toast.LENGTH_LONG).show();
        else {
            String mapsString = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f(%s)", latitude, longitude,latitude, longitude, Uri.encode(address));
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mapsString));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    private void callUser() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The country code and the number are joined with no separator. ACTION_DIAL opens the
        // dialer with the number filled in, without placing the call.
        intent.setData(Uri.parse("tel:" + countryCode + phoneNumber));
        if (intent.resolveActivity(context.getPackageManager()) != null)
            startActivity(intent);
        else
            Toast.makeText(context, "No application found to handle call feature", Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes the shared customer id copied in setData under the "sharedCustomerId" extra.
     */
    private void goToMessagingScreen(){
        Intent intent = new Intent(context, CustomerMessageActivity.class);
        intent.putExtra("sharedCustomerId", sharedCustomerId);
        startActivity(intent);
    }

    /**
     * Lays out each address as "apt, line1", then an optional line2 on its own line, then "city,
     * state, country, zip" on the last line, skipping an empty apt, line2 or country. For example,
     * apt A, line1 L1, city C, state S, no country and zip Z give "A, L1\nC, S, Z". A null address
     * shows the n/a string and leaves its coordinates unchanged.
     */
    private void setAddressData(UpcomingRidesModel.Address startingAddress, UpcomingRidesModel.Address destinationAddress){
        StringBuilder stringBuilder = new StringBuilder();
        if (startingAddress != null){
            pickupLat = startingAddress.getLatitude();
            pickupLong = startingAddress.getLongitude();
            if (!TextUtils.isEmpty(startingAddress.getAptNum())) {
                stringBuilder.append(startingAddress.getAptNum());
                stringBuilder.append(", ");
            }
            stringBuilder.append(startingAddress.getAddressLine1());
            if (!TextUtils.isEmpty(startingAddress.getAddressLine2())){
                stringBuilder.append("\n");
                stringBuilder.append(startingAddress.getAddressLine2());
            }
            stringBuilder.append("\n");
            stringBuilder.append(startingAddress.getCity());
            stringBuilder.append(", ");
            stringBuilder.append(startingAddress.getState());
            stringBuilder.append(", ");
            if (!TextUtils.isEmpty(startingAddress.getCountry())) {
                stringBuilder.append(startingAddress.getCountry());
                stringBuilder.append(", ");
            }
            stringBuilder.append(startingAddress.getZipcode());
            tvStartingAddress.setText(stringBuilder.toString());
        }else {
            tvStartingAddress.setText(getString(R.string.na));
        }
        // A new builder, so the destination text does not carry the starting address.
        stringBuilder = new StringBuilder();
        if (destinationAddress != null){
            destinationLat = destinationAddress.getLatitude();
            destinationLong = destinationAddress.getLongitude();
            if (!TextUtils.isEmpty(destinationAddress.getAptNum())) {
                stringBuilder.append(destinationAddress.getAptNum());
                stringBuilder.append(", ");
            }
            stringBuilder.append(destinationAddress.getAddressLine1());
            if (!TextUtils.isEmpty(destinationAddress.getAddressLine2())) {
                stringBuilder.append("\n");
                stringBuilder.append(destinationAddress.getAddressLine2());
            }
            stringBuilder.append("\n");
            stringBuilder.append(destinationAddress.getCity());
            stringBuilder.append(", ");
            stringBuilder.append(destinationAddress.getState());
            stringBuilder.append(", ");
            if (!TextUtils.isEmpty(destinationAddress.getCountry())) {
                stringBuilder.append(destinationAddress.getCountry());
                stringBuilder.append(", ");
            }
            stringBuilder.append(destinationAddress.getZipcode());
            tvEndingAddress.setText(stringBuilder.toString());
        }else {
            tvEndingAddress.setText(getString(R.string.na));
        }

    }

    /**
     * Runs on every stop, not only once. startRide is sent only when a model exists and its shared
     * customer has started the ride.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (upcomingRidesModel != null)
            if (upcomingRidesModel.isSharedCustomerStartedRide())
                startRide();
    }
}
