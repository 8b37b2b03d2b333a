/*
 * Lets the user buy miles. On view creation it reads a cached miles info model and an
 * available-miles string from shared preferences and shows planned miles, balance and rate. A text
 * watcher then prices the typed count and toggles the buy button. Tapping buy opens a Checkout
 * payment for that amount, while buyMiles posts the purchase and, in its response callback, adds
 * the bought miles to the stored balance. The typed count travels through the static milesToBuy
 * field, which startPayment, the request body and clearField all read.
 */
package com.garmevel.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garmevel.android.R;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.LoginModel;
import com.garmevel.android.models.MilesInfoModel;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.WebService;
import com.razorpay.Checkout;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyMiles extends Fragment implements View.OnClickListener {
    private final String TAG = BuyMiles.class.getName();
    //<editor-fold desc="Fields">
    private TextView tvPlannedMiles;
    private TextView tvAvailableMiles;
    private TextView tvMilesBuyRate;
    private TextView tvValueOfMiles;
    /**
     * Set in onAttach, before onViewCreated runs, and used afterwards for preferences, string
     * resources and the web request.
     */
    private Context context;
    private EditText etMilesToBuy;
    private Button btnBuy;
    private MilesInfoModel milesInfoModel;
    /**
     * Price per mile from the cached model; it stays 0 when no model is cached, so every typed
     * count is then priced at 0.00.
     */
    private float buyRate;
    /**
     * Static, so the last typed value outlives this instance and is shared by every BuyMiles
     * fragment; null is the signal that lets clearField empty the inputs.
     */
    private static String milesToBuy;
    private String availableMiles;
    //</editor-fold>

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buy_miles, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        Checkout.preload(context.getApplicationContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvPlannedMiles = (TextView) view.findViewById(R.id.tvPlannedMiles);
        tvAvailableMiles = (TextView) view.findViewById(R.id.tvAvailableMiles);
        tvMilesBuyRate = (TextView) view.findViewById(R.id.tvMilesBuyRate);
        tvValueOfMiles = (TextView) view.findViewById(R.id.tvValueOfMiles);
        etMilesToBuy = (EditText) view.findViewById(R.id.etMilesToBuy);
        btnBuy = (Button) view.findViewById(R.id.btnBuy);
        btnBuy.setOnClickListener(this);

        SharedPreferenceManager prefManager = new SharedPreferenceManager(context);
        milesInfoModel = prefManager.getObject("milesInfoModel", MilesInfoModel.class);
        // Without a cached model the labels keep their layout text and buyRate stays 0.
        if (milesInfoModel != null) {
            buyRate = milesInfoModel.getMilesBuyRate();
            availableMiles = prefManager.getStringValue("availableMiles");
            setData();
        }

        etMilesToBuy.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    milesToBuy = etMilesToBuy.getText().toString();
                    // Integer.valueOf throws on empty, non-numeric or out-of-int-range text, for
                    // example after the field is cleared. The catch then disables the button while
                    // the value label keeps its last text.
                    int milesCount = Integer.valueOf(milesToBuy);
                    if (milesCount > 0)
                        btnBuy.setEnabled(true);
                    else
                        btnBuy.setEnabled(false);

                    // Example: 12 miles at a rate of 1.5 gives 18.0, shown as the currency unit
                    // followed by 18.00.
                    float value = milesCount * buyRate;
                    DecimalFormat df = new DecimalFormat("0.00");
                    String strVal = context.getString(R.string.currency_unit) + " " + df.format(value);
                    tvValueOfMiles.setText(strVal);
                } catch (Exception e) {
                    e.printStackTrace();
                    btnBuy.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setData() {
        try {
            DecimalFormat df = new DecimalFormat("0.00");
            // Non-positive values show as 0.00, and positive ones are rounded to two places, so
            // 3.456 shows as 3.46.
            String plannedMiles = milesInfoModel.getPlannedMiles() > 0 ? df.format(milesInfoModel.getPlannedMiles()) : "0.00";
            String milesBuyRate = milesInfoModel.getMilesBuyRate() > 0 ? df.format(milesInfoModel.getMilesBuyRate()) : "0.00";

            tvPlannedMiles.setText(plannedMiles);
            // The balance string is shown exactly as stored in preferences, without reformatting.
            tvAvailableMiles.setText(availableMiles);
            tvMilesBuyRate.setText(milesBuyRate);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the inputs only when milesToBuy is null, so a typed but unbought count survives
        // the fragment stopping.
        clearField();
    }

    /**
     * Posts a JSON object request built from getBuyMilesRequestBody with JSON headers; the stored
     * balance changes only inside onResponse.
     */
    public void buyMiles() {
        WebService webService = new WebService(context);
        webService.setShowErrMsg(true);
        webService.setProgressDialog();
        webService.setUrl("https://prod.carpool.example/M2SMilesExchangeService.svc/BuyMilesProcessed");
        HashMap<String, String> header = getHeader();
        webService.setHeader(header);

        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                SharedPreferenceManager prefManager = new SharedPreferenceManager(context);
                availableMiles = prefManager.getStringValue("availableMiles");
                // The bought count is reread from the text field, not from milesToBuy. Example: a
                // stored "40.00" plus a typed "10" gives 50.0, saved and shown as "50.00". An
                // empty stored balance leaves just the typed count.
                float totalMiles = TextUtils.isEmpty(availableMiles) ? Float.valueOf(etMilesToBuy.getText().toString()) : Float.valueOf(availableMiles) + Float.valueOf(etMilesToBuy.getText().toString());
                DecimalFormat df = new DecimalFormat("0.00");
                String milesVal = df.format(totalMiles);
                prefManager.setStringValue("availableMiles", milesVal);
                tvAvailableMiles.setText(milesVal);
                // Nulling milesToBuy before clearField is what lets clearField empty the field and
                // the value label.
                milesToBuy = null;
                clearField();
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, getBuyMilesRequestBody(), WebService.JSON_OBJECT_REQUEST);
    }

    private HashMap<String, String> getHeader() {
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/json; charset=utf-8");
        return header;
    }

    private JSONObject getBuyMilesRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CustomerId", new SharedPreferenceManager(context).getCustomerId());
            // Miles is sent as the raw typed string; if milesToBuy is null, JSONObject.put removes
            // the key, so the body carries only CustomerId.
            jsonObject.put("Miles", milesToBuy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBuy:
                startPayment();
                break;
        }
    }

    private void clearField() {
        if (milesToBuy == null) {
            etMilesToBuy.setText("");
            tvValueOfMiles.setText("");
        }
    }

    public void startPayment() {
        final FragmentActivity activity = getActivity();

        final Checkout checkout = new Checkout();

        try {
            // A null or non-numeric milesToBuy throws here and ends in the error toast without
            // opening Checkout. Example: 10 units at rate 2.5 give an amount of 10 × 2.5 × 100 =
            // 2500.0, stored as a float.
            int units = Integer.valueOf(milesToBuy);
            JSONObject options = new JSONObject();
            options.put("name", "GarmeVel");
            options.put("description", "Buying miles");
            options.put("currency", "INR");
            // amount in the smallest currency unit
            options.put("amount", units * buyRate * 100);
            // Prefill is added only when a login model is cached, and its contact is always empty.
            LoginModel loginModel = getLoginModel();
            if (loginModel != null) {
                JSONObject preFill = new JSONObject();
                preFill.put("email", loginModel.getEmailAddress());
                preFill.put("contact", "");
                options.put("prefill", preFill);
            }
            checkout.open(activity, options);
        } catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private LoginModel getLoginModel() {
        // Uses getActivity rather than the stored context, so it needs the fragment to be
        // attached.
        return new SharedPreferenceManager(getActivity()).getObject("userLoginModel", LoginModel.class);
    }
}
