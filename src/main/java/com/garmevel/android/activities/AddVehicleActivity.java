/*
 * Collects the user's vehicle details and posts them to the server in one request. initializeViews
 * binds the fields and makes the toolbar's Save text the only trigger. onMenuItemClick checks the
 * three text fields in order, reads the vehicle type from the radio group and passes a body built
 * by getBody to saveVehicleDetails. The reply is parsed as a StatusResponse, which decides between
 * going on to the quick tour and staying here with an error toast.
 */
package com.garmevel.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garmevel.android.R;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.StatusResponse;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.WebService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up step after the profile: the user's vehicle (make, model, registration number, four- or
 * two-wheeler). Once saved, the quick tour follows, which leads on to adding a route.
 */
public class AddVehicleActivity extends CommonActivity {

    /**
     * Log tag taken from the runtime class name.
     */
    private final String TAG = getClass().getName();
    private EditText etVehicleMake;
    private EditText etVehicleModel;
    private EditText etRegistrationNumber;
    private RadioGroup rgVehicleType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);
        // Views are bound once here; onMenuItemClick only reads them after a Save tap.
        initializeViews();
    }

    /**
     * No back arrow: the profile screen before this one has finished.
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setText(R.string.add_vehicle);
        }
        // The right-hand slot shows text rather than an icon: Save, wired to onMenuItemClick.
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
        etVehicleMake = (EditText) findViewById(R.id.etVehicleMake);
        etVehicleModel = (EditText) findViewById(R.id.etVehicleModel);
        etRegistrationNumber = (EditText) findViewById(R.id.etRegistrationNumber);
        rgVehicleType = (RadioGroup) findViewById(R.id.rgVehicleType);
    }

    private void onMenuItemClick() {
        // Trimmed, so a field holding only spaces counts as empty in the checks below.
        String vehicleMake = etVehicleMake.getText().toString().trim();
        String vehicleModel = etVehicleModel.getText().toString().trim();
        String registrationNumber = etRegistrationNumber.getText().toString().trim();

        // The first empty field shows its toast and nothing is sent.
        if (TextUtils.isEmpty(vehicleMake)) {
            Toast.makeText(this, getString(R.string.toast_please_enter_vehicle_make), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(vehicleModel)) {
            Toast.makeText(this, getString(R.string.toast_please_enter_vehicle_model), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(registrationNumber)) {
            Toast.makeText(this, getString(R.string.toast_please_enter_registration_number), Toast.LENGTH_SHORT).show();
        } else {
            hideKeyboard();
            // getCheckedRadioButtonId gives -1 when nothing is checked, so no choice, or any
            // button other than rbFourWheeler, yields false.
            boolean isFourWheeler = rgVehicleType.getCheckedRadioButtonId() == R.id.rbFourWheeler;
            saveVehicleDetails(getBody(vehicleMake, vehicleModel, registrationNumber, isFourWheeler));
        }
    }

    private void saveVehicleDetails(JSONObject body) {
        // Each save builds its own WebService, sets error display, progress text, address and
        // headers, and only then passes the body to JSONRequest.
        WebService webService = new WebService(this);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.saving);
        webService.setUrl("https://api.carpool.example/M2SCustomerService.svc/AddVehicleDetails");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                // Only error code 1000 moves on. Any other code leaves the form filled in so the
                // user can tap Save again.
                StatusResponse statusResponse = new Gson().fromJson(response, StatusResponse.class);

                if (statusResponse.getErrorCode() == 1000) {
                    // Without "fromScreen" the tour shows Skip, which goes on to adding a route.
                    startActivity(new Intent(AddVehicleActivity.this, QuickTourActivity.class));
                    // finish removes this form, so Back from the tour does not return to it.
                    finish();
                } else {
                    Toast.makeText(AddVehicleActivity.this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        }, body, 1);
    }

    private JSONObject getBody(String vehicleMake, String vehicleModel, String registrationNumber, boolean isFourWheeler) {
        JSONObject jsonBody = new JSONObject();
        try {
            // The stored customer id ties the vehicle to the user.
            jsonBody.put("CustomerId", new SharedPreferenceManager(this).getCustomerId());
            jsonBody.put("VehicleMake", vehicleMake);
            jsonBody.put("VehicleModel", vehicleModel);
            jsonBody.put("RegistrationNumber", registrationNumber);
            // Sent as a JSON boolean, not as text.
            jsonBody.put("IsFourWheeler", isFourWheeler);
            LogUtils.LOGD(TAG, jsonBody.toString());
        } catch (JSONException e) {
            // On a JSONException the body built up to that point is still returned and sent.
            e.printStackTrace();
        }
        return jsonBody;
    }

    /**
     * Asks for JSON and declares a UTF-8 JSON body, the same headers the app's other screens
     * build.
     */
    private HashMap<String, String> getHeader() {
        HashMap<String, String> header = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/json; charset=utf-8");
        return header;
    }
}
