/*
 * Shows the user's planned and available miles and the buy rate from a cached MilesInfoModel,
 * prices the miles typed in, and sells them through Razorpay checkout. The Buy tap stores the
 * typed text in the static milesToBuy and opens checkout. Only onPaymentSuccess calls buyMiles,
 * which reports the purchase to the backend. On the backend's response it adds the typed miles to
 * the stored "availableMiles" balance and returns the new total with RESULT_OK. milesToBuy is also
 * written by the text watcher and cleared in onDestroy.
 */
package com.garmevel.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.garmevel.android.R;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.LoginModel;
import com.garmevel.android.models.MilesInfoModel;
import com.garmevel.android.models.PendingShareRideRequest;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.WebService;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyMilesActivity extends CommonActivity implements View.OnClickListener, PaymentResultListener {

    private final String TAG = getClass().getName();
    private TextView tvPlannedMiles, tvAvailableMiles, tvMilesBuyRate, tvValueOfMiles;
    private EditText etMilesToBuy;
    private Button btnBuy;
    private MilesInfoModel milesInfoModel;
    /**
     * Static, so it outlives this instance until onDestroy clears it; it is sent to the backend as
     * the raw typed string.
     */
    private static String milesToBuy;
    /**
     * Stays 0 when no cached MilesInfoModel exists, so every price and payment amount is then 0.
     */
    private float buyRate;

    @Override
    protected void onCreate(@Nullable Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_buy_miles);
        // A missing country code counts as "+1"; checkout is preloaded only for "+91", while
        // startPayment opens it for any code.
        String countryCode = new SharedPreferenceManager(BuyMilesActivity.this).getCountryCode();
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "+1";
        }
        if (countryCode.equals("+91")) {
            Checkout.preload(getApplicationContext());
        }
        initializeViews();
    }

    private void initializeViews() {
        setToolbar();
        tvPlannedMiles = (TextView) findViewById(R.id.tvPlannedMiles);
        tvAvailableMiles = (TextView) findViewById(R.id.tvAvailableMiles);
        tvMilesBuyRate = (TextView) findViewById(R.id.tvMilesBuyRate);
        tvValueOfMiles = (TextView) findViewById(R.id.tvValueOfMiles);
        etMilesToBuy = (EditText) findViewById(R.id.etMilesToBuy);
        btnBuy = (Button) findViewById(R.id.btnBuy);
        btnBuy.setOnClickListener(this);

        milesInfoModel = new SharedPreferenceManager(BuyMilesActivity.this).getObject("milesInfoModel", MilesInfoModel.class);


        if (milesInfoModel != null) {
            setData();
            buyRate = milesInfoModel.getMilesBuyRate();
        }

        etMilesToBuy.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a positive whole number enables Buy: "" or "2.5" throw
                // NumberFormatException and disable it while leaving the last price shown, and "0"
                // disables it but prices 0.00. With a rate of 0.5, "25" shows 12.50.
                try {
                    milesToBuy = etMilesToBuy.getText().toString();
                    int miles = Integer.valueOf(milesToBuy);

                    if (miles > 0) {
                        btnBuy.setEnabled(true);
                    } else {
                        btnBuy.setEnabled(false);
                    }
                    float value = miles * buyRate;
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");

                    tvValueOfMiles.setText(getString(R.string.currency_unit) + " " + decimalFormat.format(value));
                } catch (Exception e) {
                    e.printStackTrace();
                    btnBuy.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A caller can suggest an amount as the float extra "milesToBuy", shown without decimals
        // (12.6 becomes "13"). append fires the watcher, so price and button follow. An extras
        // bundle without that key gives "0", leaving Buy disabled.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            DecimalFormat decimalFormat = new DecimalFormat("0");
            etMilesToBuy.append(decimalFormat.format(bundle.getFloat("milesToBuy")));
        }


    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setText(R.string.buy_miles);
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the result as cancelled before going back, so the caller can tell that
                    // no miles were bought.
                    setResult(Activity.RESULT_CANCELED);
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Values that are not above zero, NaN included, show as "0.00".
     */
    private void setData() {
        try {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            tvPlannedMiles.setText(milesInfoModel.getPlannedMiles() > 0 ? decimalFormat.format(milesInfoModel.getPlannedMiles()) : "0.00");
            tvAvailableMiles.setText(milesInfoModel.getAvailableMiles() > 0 ? decimalFormat.format(milesInfoModel.getAvailableMiles()) : "0.00");
            tvMilesBuyRate.setText(milesInfoModel.getMilesBuyRate() > 0 ? decimalFormat.format(milesInfoModel.getMilesBuyRate()) : "0.00");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only after a successful payment. The response body is not read: the miles are re-read
     * from the field and added to the stored string balance, so "40.00" plus "25" is stored as
     * "65.00" and 65.0 is returned under "availableMiles".
     */
    private void buyMiles() {

        WebService webService = new WebService(this);
        webService.setShowErrMsg(true);
        webService.setProgressDialog();
        webService.setUrl("https://app-backend.example/M2SMilesExchangeService.svc/BuyMilesProcessed");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                float totalMiles = Float.parseFloat(etMilesToBuy.getText().toString());
                SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(BuyMilesActivity.this);
                String availableMilesStr = sharedPreferenceManager.getStringValue("availableMiles");
                if (!TextUtils.isEmpty(availableMilesStr)) {
                    totalMiles += Float.parseFloat(availableMilesStr);
                }
                sharedPreferenceManager.setStringValue("availableMiles", new DecimalFormat("0.00").format(totalMiles));
                LogUtils.LOGD(TAG, "Total MIles : " + totalMiles);
                Intent intent = new Intent();
                intent.putExtra("availableMiles", totalMiles);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(VolleyError e) {

            }
        }, getBuyMilesRequestBody(), WebService.JSON_OBJECT_REQUEST);

    }

    private HashMap<String, String> getHeader() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }

    /**
     * CustomerId comes from shared preferences, and Miles is the typed string rather than a
     * number.
     */
    private JSONObject getBuyMilesRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CustomerId", new SharedPreferenceManager(BuyMilesActivity.this).getCustomerId());
            jsonObject.put("Miles", milesToBuy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {

            // Re-reads the field so the payment uses exactly the text shown at the time of the
            // tap.
            case R.id.btnBuy:
                milesToBuy = etMilesToBuy.getText().toString();
                startPayment();
                break;
        }
    }

    /**
     * Also reached from the toolbar arrow; clears the shared pending ride request after leaving.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PendingShareRideRequest.getInstance().setAllToNull();
    }

    /**
     * The backend hears of the purchase only here, after checkout reports success.
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentId) {
        Toast.makeText(this, getString(R.string.payment_success), Toast.LENGTH_SHORT).show();
        buyMiles();

    }

    /**
     * A failed or cancelled payment changes neither the backend nor the stored balance.
     */
    @Override
    public void onPaymentError(int code, String response) {
        Toast.makeText(this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
    }

    public void startPayment() {
        /*
          Razorpay needs the current activity to open its checkout screen
         */
        final Activity activity = this;

        final Checkout checkout = new Checkout();

        try {
            // Throws for text that is not a whole number, and the catch turns that into an error
            // toast without opening checkout.
            int miles = Integer.valueOf(milesToBuy);
            JSONObject options = new JSONObject();
            options.put("name", "RideShare");
            options.put("description", "Buying miles");
            options.put("currency", "INR");
            // The amount is in hundredths of the currency: 25 miles at a rate of 0.5 give 12.5,
            // sent as 1250.0.
            options.put("amount", miles * buyRate * 100);

            // Email is prefilled only when a login model is cached; contact is always left blank.
            LoginModel loginModel = getLoginModel();
            if (loginModel != null) {
                JSONObject preFill = new JSONObject();
                preFill.put("email", loginModel.getEmailAddress());
                preFill.put("contact", "");

                options.put("prefill", preFill);
            }

            checkout.open(activity, options);
        } catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static value so a later instance does not start with a stale amount.
        milesToBuy = null;

    }

    /**
     * Returns null when no login model has been cached under "userLoginModel".
     */
    private LoginModel getLoginModel() {
        return new SharedPreferenceManager(BuyMilesActivity.this).getObject("userLoginModel", LoginModel.class);
    }
}
