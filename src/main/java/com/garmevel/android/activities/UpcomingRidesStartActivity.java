/*
 * Lets the user start an upcoming ride, showing each ride as a page in a ViewPager and taking
 * payment through Razorpay Checkout before asking the server to start it. Rides arrive as JSON in
 * the launching intent, and the refresh icon or refresh() reloads them from the GetUpcomingRides
 * service. Payment is a three-step handoff through the PendingStartRideRequest singleton:
 * startPayment fills it and opens the checkout, onPaymentSuccess adds the payment id, and
 * startRide sends those fields to the StartRide service, clearing the singleton and reloading on
 * success. The singleton carries the ride across the checkout screen, so startPayment must run
 * before a payment result arrives.
 */
package com.garmevel.android.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garmevel.android.R;
import com.garmevel.android.adapters.UpcomingStartRideAdapter;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.interfaces.OnRideStatusChangeListener;
import com.garmevel.android.models.LoginModel;
import com.garmevel.android.models.PendingStartRideRequest;
import com.garmevel.android.models.StatusResponse;
import com.garmevel.android.models.UpcomingRidesModel;
import com.garmevel.android.utilities.DateUtil;
import com.garmevel.android.utilities.DecimalFormattedString;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.WebService;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class UpcomingRidesStartActivity extends CommonActivity implements View.OnClickListener, OnRideStatusChangeListener, PaymentResultListener {
    private ViewPager pager;
    /**
     * The refresh icon, toggled by hideRefresh and showRefresh when they are called through
     * OnRideStatusChangeListener.
     */
    private ImageView ivRight;
    private final String TAG = UpcomingRidesStartActivity.class.getName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upcoming_rides_start);
        setToolbar();

        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(UpcomingRidesStartActivity.this);
        // Checkout.preload is called only when the stored number is not flagged as a USA number.
        if(!sharedPreferenceManager.isUSANumber())
            Checkout.preload(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pager = (ViewPager) findViewById(R.id.viewPager);
            // A non-empty "upcomingRideList" JSON array takes precedence; otherwise the single
            // "firstUpcomingRide" object is shown as a one-page list. Arrays.asList gives the
            // adapter a fixed-size view of the parsed array.
            String upcomingRides = extras.getString("upcomingRideList");
            if (!TextUtils.isEmpty(upcomingRides)) {
                UpcomingRidesModel[] rides = new Gson().fromJson(upcomingRides,
                        UpcomingRidesModel[].class);
                UpcomingStartRideAdapter adapter = new UpcomingStartRideAdapter(getSupportFragmentManager(), Arrays.asList(rides));
                pager.setAdapter(adapter);
            } else {
                String firstRide = extras.getString("firstUpcomingRide");
                UpcomingRidesModel firstUpcomingRide = new Gson().fromJson(firstRide,
                        UpcomingRidesModel.class);
                UpcomingStartRideAdapter adapter = new UpcomingStartRideAdapter(getSupportFragmentManager(), Collections.singletonList(firstUpcomingRide));
                pager.setAdapter(adapter);
            }
        }
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            TextView textView = (TextView) findViewById(R.id.tvTitle);
            textView.setText(R.string.start_ride);

            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpcomingRidesStartActivity.this.onBackPressed();
                }
            });
        }
        // These lines run even when there is no toolbar, so the layout must still contain ivRight
        // and tvRight. The refresh icon routes to this activity's onClick.
        ivRight = (ImageView) findViewById(R.id.ivRight);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageDrawable(getResources().getDrawable(R.drawable.ic_refresh));
        ivRight.setOnClickListener(this);

        TextView tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the refresh icon is handled; clicks from other views do nothing.
        switch (v.getId()) {
            case R.id.ivRight:
                getUpcomingRides();
        }
    }

    /**
     * Posts the customer id with the current date and time and expects a JSON array back. A null
     * or empty array closes the screen. Otherwise only rides flagged to show the start screen to
     * the shared customer are kept and a new adapter replaces the pager's; for example, three
     * rides where only the second is flagged give a one-page pager.
     */
    private void getUpcomingRides() {
        WebService client = new WebService(this);
        client.setShowErrMsg(true);
        client.setUrl("https://api.carpool.example/M2SDashboardService.svc/GetUpcomingRides");
        client.setHeader(getHeader());
        client.setProgressDialog(R.string.please_wait);
        client.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, response);
                UpcomingRidesModel[] upcomingRides = new Gson().fromJson(response, UpcomingRidesModel[].class);
                if (upcomingRides == null || upcomingRides.length < 1) {
                    finish();
                } else {
                    ArrayList<UpcomingRidesModel> models = new ArrayList<UpcomingRidesModel>();
                    for (UpcomingRidesModel ride : upcomingRides) {
                        if (ride.isStartScreenShownToSharedCustomer()) {
                            models.add(ride);
                        }
                    }
                    UpcomingStartRideAdapter adapter = new UpcomingStartRideAdapter(getSupportFragmentManager(), models);
                    pager.setAdapter(adapter);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, getUpcomingRidesRequest(), WebService.JSON_ARRAY_REQUEST);
    }

    /**
     * The object is created before the puts, so if one throws, the stack trace is printed and the
     * partly filled object is returned.
     */
    private JSONObject getUpcomingRidesRequest() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("CustomerId", new SharedPreferenceManager(this).getCustomerId());
            jsonObject.put("Date", DateUtil.getCurrentDate());
            jsonObject.put("CurrentTime", DateUtil.getCurrentTime());
            LogUtils.LOGD(TAG, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Shared by both service calls; declares a JSON request body and asks for a JSON reply.
     */
    private HashMap<String, String> getHeader() {
        HashMap<String, String> header = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/json; charset=utf-8");
        return header;
    }

    @Override
    public void refresh() {
        getUpcomingRides();
    }

    @Override
    public void hideRefresh() {
        // INVISIBLE rather than GONE, so the icon keeps its space in the toolbar.
        ivRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showRefresh() {
        ivRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentId) {
        Toast.makeText(this, getString(R.string.payment_success), Toast.LENGTH_SHORT).show();

        PendingStartRideRequest pendingStartRideRequest = PendingStartRideRequest.getInstance();
        if (pendingStartRideRequest.isPendingExecution()) {
            pendingStartRideRequest.setPaymentId(razorpayPaymentId);
            startRide();
        }
    }

    private void startRide() {
        final PendingStartRideRequest pendingStartRideRequest = PendingStartRideRequest.getInstance();

        WebService client = new WebService(this);
        client.setShowErrMsg(true);
        client.setUrl("https://api.carpool.example/M2SDashboardService.svc/StartRide");
        client.setProgressDialog(R.string.please_wait);
        client.setHeader(getHeader());
        client.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, response);
                StatusResponse statusResponse = new Gson().fromJson(response, StatusResponse.class);
                // Code 1000 shows the charged amount with the currency string, clears the pending
                // request and reloads the list. The amount is read for the toast before
                // setAllToNull runs; swapping them would lose it. Code 1028 reports that the
                // charge failed, any other code shows the generic error, and in both cases the
                // pending request is left as it was.
                if (statusResponse.getErrorCode() == 1000) {
                    Toast.makeText(UpcomingRidesStartActivity.this,
                            String.format(getString(R.string.payment_processed_success_msg),
                                    getString(R.string.currency_unit),
                                    DecimalFormattedString.getDecimalFormatted(pendingStartRideRequest.getAmount())
                            ), Toast.LENGTH_LONG).show();
                    pendingStartRideRequest.setAllToNull();
                    refresh();
                } else if (statusResponse.getErrorCode() == 1028) {
                    Toast.makeText(UpcomingRidesStartActivity.this, "Failed to charge the selected payment method. Please change the Payment method or try again later", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(UpcomingRidesStartActivity.this, getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, startRideRequest(), WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * Reads all four fields from the singleton, so it must run after startPayment filled it and
     * onPaymentSuccess set the payment id.
     */
    private JSONObject startRideRequest() {
        JSONObject jsonObject = null;
        try {
            PendingStartRideRequest pendingStartRideRequest = PendingStartRideRequest.getInstance();
            jsonObject = new JSONObject();
            jsonObject.put("CustomerScheduleId", pendingStartRideRequest.getCustomerScheduleId());
            jsonObject.put("RideType", pendingStartRideRequest.getRideType());
            jsonObject.put("SharedCustomerScheduleId", pendingStartRideRequest.getSharedCustomerScheduleId());
            jsonObject.put("PaymentId", pendingStartRideRequest.getPaymentId());
            LogUtils.LOGD(TAG, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void onPaymentError(int code, String response) {
        Toast.makeText(this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
    }

    /**
     * Records the ride in the singleton before opening the checkout, because the result callbacks
     * receive only a payment id and must know which ride to start. An email prefill is added only
     * when a login model is stored. Any exception, including one from checkout.open, is shown in a
     * toast, and the pending flag already set remains set.
     */
    public void startPayment(UpcomingRidesModel ride) {
        Checkout checkout = new Checkout();
        try {
            PendingStartRideRequest pendingStartRideRequest = PendingStartRideRequest.getInstance();
            pendingStartRideRequest.setCustomerScheduleId(ride.getCustomerScheduleId());
            pendingStartRideRequest.setRideType(ride.getRideType());
            pendingStartRideRequest.setSharedCustomerScheduleId(ride.getSharedCustomerScheduleId());
            pendingStartRideRequest.setAmount(ride.getSpent());
            pendingStartRideRequest.setPendingExecution(true);

            JSONObject options = new JSONObject();
            options.put("name", "carpool");
            options.put("description", "connecting people first...rides will follow");
            options.put("currency", "INR");
            // A spend of 120.5 becomes Math.round(12050.0) = 12050 paise.
            options.put("amount", (int) Math.round(ride.getSpent() * 100));    // amount in the smallest currency unit

            LoginModel loginModel = getLoginModel();

            if (loginModel != null) {
                JSONObject preFill = new JSONObject();
                preFill.put("email", loginModel.getEmailAddress());
                preFill.put("contact", "");
                options.put("prefill", preFill);
            }

            checkout.open(this, options);
        } catch (Exception e) {
            Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Reads the cached login stored under "userLoginModel"; startPayment skips the prefill when
     * this is null.
     */
    private LoginModel getLoginModel() {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(this);
        return sharedPreferenceManager.getObject("userLoginModel", LoginModel.class);
    }
}
