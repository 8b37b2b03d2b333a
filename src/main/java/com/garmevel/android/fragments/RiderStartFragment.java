/*
 * Shows one scheduled shared ride to the rider and lets them pay to start it, cancel it, call or
 * message the other party, open either address in a maps app, or manage the payment method. The
 * ride comes in through newInstance arguments and is read in onCreate, while onAttach stores the
 * context and the host activity as the status listener. Each onResume binds the views, fills them
 * from the ride, and, for users with a USA number, fetches the Stripe customer's default source
 * into defaultSourceId asynchronously. That field decides what tapping tvStart and the payment row
 * do. Start and cancel post JSON through WebService, and their success paths ask the host to
 * refresh.
 */
package com.garmevel.android.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garmevel.android.AppController;
import com.garmevel.android.R;
import com.garmevel.android.activities.CustomerMessageActivity;
import com.garmevel.android.activities.StripeAddPaymentMethodActivity;
import com.garmevel.android.activities.StripePaymentMethodActivity;
import com.garmevel.android.activities.UpcomingRidesStartActivity;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.interfaces.OnRideStatusChangeListener;
import com.garmevel.android.models.StatusResponse;
import com.garmevel.android.models.UpcomingRidesModel;
import com.garmevel.android.utilities.DecimalFormattedString;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.WebService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.stripe.android.CustomerSession;
import com.stripe.android.model.Customer;
import com.stripe.android.model.CustomerSource;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceCardData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class RiderStartFragment extends Fragment implements View.OnClickListener {
    private final String TAG = RiderStartFragment.class.getName();
    private TextView tvStart, tvStartMessage, tvRider, tvPickUpTime, tvCancelRide, tvPaymentMethod, tvChange,
            tvVehicleInfo, tvVehicleNumber;
    private LinearLayout llCall, llMessage;
    private Context context;
    private ImageView ivProfilePic, ivVehicleType;
    /**
     * Read from the "upcomingRide" argument in onCreate; it stays null when no arguments were set,
     * and then onResume skips setData.
     */
    private UpcomingRidesModel upcomingRidesModel;
    private String startTime, countryCode, phoneNumber, date, userName, profilePicUrl;
    private RelativeLayout rlPaymentMethod;
    private View rootView;
    /**
     * Only read in setData, where true swaps the starting and destination addresses in both the
     * text views and the coordinate fields.
     */
    private boolean isReturning;
    private int sharedCustomerId, customerId;
    /**
     * Filled by setAddressData and passed to openMapsApp; they keep 0 when the matching address is
     * null, and openMapsApp treats 0 as an unknown location.
     */
    private float pickupLat, pickupLong, destinationLat, destinationLong;
    private OnRideStatusChangeListener listener;
    private TextView tvMilesEarned, tvEndingAddress, tvStartingAddress;
    private LinearLayout llPaymentMethodHolder;
    /**
     * Set only in getCustomerSources from the Stripe customer. Empty or null means no payment
     * method, so tvStart shows the add-account dialog and the payment row opens the add screen
     * instead of the list.
     */
    private String defaultSourceId;
    /**
     * The keys are compared case-sensitively by HashMap, so the spelling must match what
     * SourceCardData.getBrand() returns, e.g. "MasterCard"; any other brand shows as "Unknown".
     */
    static final Map<String, Integer> TEMPLATE_RESOURCE_MAP = new HashMap<>();

    static {
        // Visa, Mastercard, American Express, Discover, JCB, and Diners Club
        TEMPLATE_RESOURCE_MAP.put("American Express", R.drawable.ic_amex);
        TEMPLATE_RESOURCE_MAP.put("Diners Club", R.drawable.ic_diners);
        TEMPLATE_RESOURCE_MAP.put("Discover", R.drawable.ic_discover);
        TEMPLATE_RESOURCE_MAP.put("JCB", R.drawable.ic_jcb);
        TEMPLATE_RESOURCE_MAP.put("MasterCard", R.drawable.ic_mastercard);
        TEMPLATE_RESOURCE_MAP.put("Visa", R.drawable.ic_visa);
        TEMPLATE_RESOURCE_MAP.put("Unknown", R.drawable.ic_unknown);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key must match the one newInstance writes.
            upcomingRidesModel = (UpcomingRidesModel) bundle.getSerializable("upcomingRide");
        }
    }

    /**
     * Use this factory so the ride travels in the arguments Bundle, which onCreate reads back when
     * the fragment is recreated.
     */
    public static RiderStartFragment newInstance(UpcomingRidesModel ridesModel) {
        Bundle args = new Bundle();
        args.putSerializable("upcomingRide", ridesModel);
        RiderStartFragment fragment = new RiderStartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept because initializeViews looks up every child view from it on each
        // resume.
        rootView = inflater.inflate(R.layout.fragment_rider_start, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // The host activity, not just the context, must implement OnRideStatusChangeListener;
            // a host that doesn't fails here at attach time.
            listener = (OnRideStatusChangeListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are rebound and filled on every resume, so coming back from a payment-method
        // screen runs the source lookup again and picks up a new default.
        initializeViews();
        // Only users flagged with a USA number get the Stripe lookup; for the rest the payment row
        // is hidden and tvStart defers to the host activity.
        if (new SharedPreferenceManager(context).isUSANumber()) {
            getCustomerSources();
        } else {
            llPaymentMethodHolder.setVisibility(View.GONE);
        }
        if (upcomingRidesModel != null)
            setData();
    }

    private void initializeViews() {
        tvStart = rootView.findViewById(R.id.tvStart);
        tvStart.setOnClickListener(this);
        tvStartMessage = rootView.findViewById(R.id.tvStartMessage);
        tvRider = rootView.findViewById(R.id.tvRider);
        tvPickUpTime = rootView.findViewById(R.id.tvPickUpTime);
        tvMilesEarned = rootView.findViewById(R.id.tvMilesEarned);
        tvCancelRide = rootView.findViewById(R.id.tvCancelRide);
        tvCancelRide.setOnClickListener(this);
        tvPaymentMethod = rootView.findViewById(R.id.tvPaymentMethod);
        tvChange = rootView.findViewById(R.id.tvChange);
        tvVehicleInfo = rootView.findViewById(R.id.tvVehicleInfo);
        tvVehicleNumber = rootView.findViewById(R.id.tvVehicleNumber);
        rlPaymentMethod = rootView.findViewById(R.id.rlPaymentMethod);
        rlPaymentMethod.setOnClickListener(this);
        ivProfilePic = rootView.findViewById(R.id.ivProfilePic);
        ivVehicleType = rootView.findViewById(R.id.ivVehicleType);
        llCall = rootView.findViewById(R.id.llCall);
        llCall.setOnClickListener(this);
        llMessage = rootView.findViewById(R.id.llMessage);
        llMessage.setOnClickListener(this);
        tvStartingAddress = rootView.findViewById(R.id.tvStartingAddress);
        tvStartingAddress.setOnClickListener(this);
        tvEndingAddress = rootView.findViewById(R.id.tvEndingAddress);
        tvEndingAddress.setOnClickListener(this);
        // This runs on each resume, so the host's hideRefresh is called every time the screen is
        // shown.
        listener.hideRefresh();
        // Must be found here because onResume hides it right after this method for users without a
        // USA number.
        llPaymentMethodHolder = rootView.findViewById(R.id.llPaymentMethodHolder);
    }

    /**
     * Cost and miles are formatted through DecimalFormattedString. The phone number, country code
     * and shared customer id are copied into fields that onClick, callUser and goToMessagingScreen
     * read later.
     */
    private void setData() {
        tvStart.setText(String.format(getString(R.string.pay_value), getString(R.string.currency_unit),
                DecimalFormattedString.getDecimalFormatted(upcomingRidesModel.getSpent())));
        tvRider.setText(String.format(getString(R.string.driver_name), upcomingRidesModel.getSharedCustomerName()));
        tvPickUpTime.setText(String.format(getString(R.string.pick_up_time), upcomingRidesModel.getScheduledTime()));
        tvMilesEarned.setText(String.format(getString(R.string.distance_shared), DecimalFormattedString.getDecimalFormatted(
                upcomingRidesModel.getMiles()), getString(R.string.distance_unit)));

        phoneNumber = upcomingRidesModel.getPhoneNumber();
        countryCode = upcomingRidesModel.getCountryCode();
        sharedCustomerId = upcomingRidesModel.getSharedCustomerId();

        // A returning ride shows the destination as the pickup and the start as the end, and the
        // coordinates swap with them.
        if (isReturning) {
            setAddressData(upcomingRidesModel.getDestinationAddress(),
                    upcomingRidesModel.getStartingAddress());
        } else {
            setAddressData(upcomingRidesModel.getStartingAddress(),
                    upcomingRidesModel.getDestinationAddress());
        }

        profilePicUrl = upcomingRidesModel.getProfileImageURL();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_profile_pic)
                .showImageForEmptyUri(R.drawable.icon_profile_pic)
                .showImageOnFail(R.drawable.icon_profile_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        // The loader is set up before displayImage. The options show the default profile icon
        // while loading, for an empty URL and on failure.
        AppController.setupUniversalImageLoader(context);
        ImageLoader.getInstance().displayImage(profilePicUrl, ivProfilePic, options, null);

        UpcomingRidesModel.VehicleDetails vehicle = upcomingRidesModel.getVehicleDetails();

        // A null vehicle and a vehicle with an empty make both show the not-available text and
        // hide the registration number, but only the null case also hides the vehicle icon.
        if (vehicle == null) {
            ivVehicleType.setVisibility(View.GONE);
            tvVehicleInfo.setText(context.getString(R.string.vehicle_info_na));
            tvVehicleNumber.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(vehicle.getVehicleMake())) {
                tvVehicleInfo.setText(context.getString(R.string.vehicle_info_na));
                tvVehicleNumber.setVisibility(View.GONE);
            } else {
                tvVehicleInfo.setText(String.format(context.getString(R.string.vehicle_info_value),
                        vehicle.getVehicleMake(), vehicle.getVehicleModel()));
                tvVehicleNumber.setText(String.format(getString(R.string.vehicle_number_type_value),
                        vehicle.getVehicleRegNumber()));
                ivVehicleType.setVisibility(View.VISIBLE);
                // Four-wheelers get the car icon and everything else the motorbike, and SRC_ATOP
                // tints the icon with the vehicle colour.
                ivVehicleType.setImageResource(vehicle.isFourWheeler() ?
                        R.drawable.car : R.drawable.motorbike);
                ivVehicleType.setColorFilter(ContextCompat.getColor(context, R.color.vehicle_tint_color),
                        PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCall:
                // Call and message both require a non-empty phone number, even though messaging
                // passes only sharedCustomerId.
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
            case R.id.rlPaymentMethod:
                showOtherPaymentOptions();
                break;
            case R.id.tvCancelRide:
                cancelRide();
                break;
            case R.id.tvEndingAddress:
                // The line breaks that setAddressData inserts become spaces, so the label sits on
                // one line inside the geo URI.
                openMapsApp(destinationLat, destinationLong, getString(R.string.destination_address),
                        tvEndingAddress.getText().toString().replace("\n", " "));
                break;
            case R.id.tvStart:
                // USA users with no default source get the add-account dialog and no request is
                // sent. USA users with a source call startRide with it. Other users hand payment
                // to the host when it is an UpcomingRidesStartActivity, and only otherwise fall
                // through to startRide.
                if (new SharedPreferenceManager(context).isUSANumber()) {
                    if (TextUtils.isEmpty(defaultSourceId)) {
                        showAddAccountDialog();
                        return;
                    }
                } else if (context instanceof UpcomingRidesStartActivity) {
                    ((UpcomingRidesStartActivity) context).startPayment(upcomingRidesModel);
                    return;
                }
                startRide();
                break;
            case R.id.tvStartingAddress:
                openMapsApp(pickupLat, pickupLong, getString(R.string.pick_up_address),
                        tvStartingAddress.getText().toString().replace("\n", " "));
                break;
        }
    }

    /**
     * Chooses the screen from defaultSourceId: with no source the add screen opens, otherwise the
     * list screen opens with showAccount set to false.
     */
    private void showOtherPaymentOptions() {
        Intent intent = new Intent();
        if (TextUtils.isEmpty(defaultSourceId))
            intent.setClass(context, StripeAddPaymentMethodActivity.class);
        else {
            intent.putExtra("showAccount", false);
            intent.setClass(context, StripePaymentMethodActivity.class);
        }
        // The result is not awaited, because onResume refetches the customer when the user
        // returns.
        context.startActivity(intent);
    }

    /**
     * Posts startRideRequest with a progress dialog and the JSON headers; parsing and the
     * follow-up all happen in the response callback.
     */
    private void startRide() {
        WebService webService = new WebService(context);
        webService.setShowErrMsg(true);
        webService.setUrl("https://api.rideshare.example/M2SDashboardService.svc/StartRide");
        webService.setProgressDialog(R.string.please_wait);
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, response);
                // The response can arrive after the fragment is detached, and returning early
                // avoids getString and other context use on a detached fragment.
                if (!isAdded())
                    return;

                StatusResponse statusResponse = new Gson().fromJson(response, StatusResponse.class);

                // Code 1000 shows the success toast with the ride amount and refreshes the host.
                // Code 1028 shows a charge-failure message and any other code shows the generic
                // error, and neither of those refreshes.
                if (statusResponse.getErrorCode() == 1000) {
                    Toast.makeText(context, String.format(getString(R.string.payment_processed_success_msg),
                            getString(R.string.currency_unit),
                            DecimalFormattedString.getDecimalFormatted(upcomingRidesModel.getSpent()))
                            , Toast.LENGTH_LONG). show();
                    listener.refresh();
                } else if(statusResponse.getErrorCode() == 1028){
                    Toast.makeText(context,
                            "Failed to charge the selected payment method. Please change the Payment method or try again later",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, startRideRequest(), WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * Always sends SharedCustomerScheduleId, unlike cancelRideRequest. When defaultSourceId is
     * null, JSONObject.put removes the key, so the body then has no Source field.
     */
    private JSONObject startRideRequest() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("CustomerScheduleId", upcomingRidesModel.getCustomerScheduleId());
            jsonObject.put("RideType", upcomingRidesModel.getRideType());
            jsonObject.put("SharedCustomerScheduleId", upcomingRidesModel.getSharedCustomerScheduleId());
            jsonObject.put("Source", defaultSourceId);
            LogUtils.LOGD(TAG, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Any response refreshes the host, whatever its content, because the body is only logged and
     * never parsed.
     */
    private void cancelRide() {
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
        }, cancelRideRequest(), WebService.JSON_OBJECT_REQUEST);
    }

    private JSONObject cancelRideRequest() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("CustomerScheduleId", upcomingRidesModel.getCustomerScheduleId());
            int sharedCustomerScheduleId = upcomingRidesModel.getSharedCustomerScheduleId();
            // SharedCustomerScheduleId is sent only when it is positive, so a value of 0 leaves
            // the key out of the body.
            if (sharedCustomerScheduleId > 0)
                jsonObject.put("SharedCustomerScheduleId", sharedCustomerScheduleId);

            LogUtils.LOGD(TAG, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Both requests send these headers so the server reads and answers with JSON.
     */
    private HashMap<String, String> getHeader() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }

    /**
     * A coordinate of exactly 0 on either axis counts as unknown, since the fields default to 0
     * when no address was set. Locale.ENGLISH keeps a dot as the decimal separator. For example,
     * 40.5 and -74.25 with the label "Main St" give
     * geo:40.500000,-74.250000?q=40.500000,-74.250000(Main St).
     */
    private void openMapsApp(float lat, float lng, String addressTitle, String label) {
        if (lat != 0 && lng != 0) {
            String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f(%s)",
                    lat, lng, lat, lng, label);

            Intent landMarkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

            // When no app can handle the geo URI, nothing happens and no message is shown, unlike
            // in callUser.
            if (landMarkIntent.resolveActivity(context.getPackageManager()) != null) {
                startActivity(landMarkIntent);
            }
        } else {
            Toast.makeText(context, "Unknown Location!", Toast.LENGTH_LONG).show();
        }
    }

    private void callUser() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The country code and the number are joined with no separator, so the dialer gets them
        // exactly as stored on the ride.
        intent.setData(Uri.parse("tel:" + countryCode + phoneNumber));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(context, "No application found to handle call feature",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void goToMessagingScreen() {
        Intent intent = new Intent(context, CustomerMessageActivity.class);
        intent.putExtra("sharedCustomerId", sharedCustomerId);
        startActivity(intent);
    }

    /**
     * Builds each address as "apt, line1", then "line2" on a new line if present, then "city,
     * state, country, zip" on the last line, where apt and country are skipped when empty. For
     * example, apt "4", "12 Oak Rd", no line2, city "Austin", state "TX", no country and zip
     * "78701" give "4, 12 Oak Rd\nAustin, TX, 78701".
     */
    private void setAddressData(UpcomingRidesModel.Address start, UpcomingRidesModel.Address end) {
        StringBuilder startAddress = new StringBuilder();
        if (start != null) {
            // Coordinates are only written when the address exists, so a null address leaves the
            // previous values, or 0.
            pickupLat = start.getLatitude();
            pickupLong = start.getLongitude();
            if (!TextUtils.isEmpty(start.getAptNum()))
                startAddress.append(start.getAptNum()).append(", ");
            startAddress.append(start.getAddressLine1());
            if (!TextUtils.isEmpty(start.getAddressLine2()))
                startAddress.append("\n").append(start.getAddressLine2());
            startAddress.append("\n").append(start.getCity()).append(", ").append(start.getState())
                    .append(", ");
            if (!TextUtils.isEmpty(start.getCountry()))
                startAddress.append(start.getCountry()).append(", ");
            startAddress.append(start.getZipcode());
            tvStartingAddress.setText(startAddress.toString());
        } else {
            tvStartingAddress.setText(getString(R.string.na));
        }

        // The destination goes through the same steps as the start and fills destinationLat and
        // destinationLong for the ending-address tap.
        StringBuilder destinationAddress = new StringBuilder();

        if (end != null) {
            destinationLat = end.getLatitude();
            destinationLong = end.getLongitude();
            if (!TextUtils.isEmpty(end.getAptNum()))
                destinationAddress.append(end.getAptNum()).append(", ");
            destinationAddress.append(end.getAddressLine1());
            if (!TextUtils.isEmpty(end.getAddressLine2()))
                destinationAddress.append("\n").append(end.getAddressLine2());
            destinationAddress.append("\n").append(end.getCity()).append(", ").append(end.getState())
                    .append(", ");
            if (!TextUtils.isEmpty(end.getCountry()))
                destinationAddress.append(end.getCountry()).append(", ");
            destinationAddress.append(end.getZipcode());
            tvEndingAddress.setText(destinationAddress.toString());
        } else {
            tvEndingAddress.setText(getString(R.string.na));
        }
    }

    /**
     * OK calls showOtherPaymentOptions, which opens the add screen when defaultSourceId is empty
     * and the list screen otherwise. Cancel just closes the dialog.
     */
    private void showAddAccountDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.MyDialogTheme));

        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        showOtherPaymentOptions();
                    }
                });

        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.setMessage(getString(R.string.no_payment_method_info_message));
        builder.show();
    }

    /**
     * The lookup is asynchronous, so defaultSourceId stays empty until the callback runs, and a
     * tap on tvStart before then shows the add-account dialog.
     */
    private void getCustomerSources() {
        CustomerSession.getInstance().retrieveCurrentCustomer
                (new CustomerSession.CustomerRetrievalListener() {
                    @Override
                    public void onCustomerRetrieved(@NonNull final Customer customer) {
                        if (!isAdded())
                            return;
                        defaultSourceId = customer.getDefaultSource();
                        // With no default source the row becomes an "add payment method" prompt
                        // with a plus icon, and the change link is hidden.
                        if (TextUtils.isEmpty(defaultSourceId)) {
                            tvPaymentMethod.setText(getString(R.string.add_payment_method));
                            tvPaymentMethod.setCompoundDrawablePadding(10);
                            tvPaymentMethod.setCompoundDrawablesWithIntrinsicBounds(
                                    context.getResources().getDrawable(R.drawable.plus_icon),
                                    null, null, null);
                            tvChange.setVisibility(View.GONE);
                        }
                        // Only a card source whose id equals the default (ignoring case) rewrites
                        // the label with its last four digits and brand icon. If no source
                        // matches, the label keeps its earlier text.
                        for (CustomerSource customerSource : customer.getSources()) {
                            Source source = customerSource.asSource();
                            // Only the default card source is shown.
                            if (source != null && source.getSourceTypeModel() != null &&
                                    Source.CARD.equals(source.getType()) && source.getSourceTypeModel()
                                    instanceof SourceCardData && source.getId().equalsIgnoreCase(defaultSourceId)) {

                                SourceCardData cardData = (SourceCardData) source.getSourceTypeModel();
                                tvPaymentMethod.setText(String.format(context.getString(R.string.card_display_format),
                                        cardData.getLast4()));
                                tvChange.setVisibility(View.VISIBLE);
                                tvPaymentMethod.setCompoundDrawablesWithIntrinsicBounds(
                                        context.getResources().getDrawable(
                                                getCardBrandDrawable(cardData.getBrand())),
                                        null, null, null);
                                tvPaymentMethod.setCompoundDrawablePadding(10);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable String errorMessage) {
                        if (!isAdded())
                            return;
                        // A failed lookup is shown the same way as having no payment method, by
                        // offering the add-account dialog.
                        showAddAccountDialog();
                    }
                });
    }

    /**
     * Only called from getCustomerSources with SourceCardData.getBrand(). The static block always
     * adds "Unknown", so the fallback lookup has an entry to return.
     */
    @DrawableRes
    private int getCardBrandDrawable(@NonNull String cardBrand) {
        // A brand that is not a key, e.g. "UnionPay", gets the "Unknown" entry.
        Integer drawable = TEMPLATE_RESOURCE_MAP.get(cardBrand);
        return drawable != null ? drawable : TEMPLATE_RESOURCE_MAP.get("Unknown");
    }
}
