/*
 * Takes the passcode emailed after sign-up and checks it with VerifyCustomer, and can ask
 * ResendVerificationEmail to send it again. initializeViews loads the email from the "userEmail"
 * preference; the status texts and both request bodies use it. On errorCode 1000 the stored
 * "closedNetwork" object decides the next screen: a non-empty disclaimer is saved under
 * "disclaimer" and, unless "isDisclaimerShown" is true, opens DisclaimerActivity; otherwise
 * AddProfileActivity opens. Each of those paths finishes this activity. Code 1002 repeats the
 * "email sent" message, and other codes show a generic error.
 */
package com.garmevel.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.garmevel.android.R;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.ClosedNetwork;
import com.garmevel.android.models.SignUpModel;
import com.garmevel.android.models.StatusResponse;
import com.garmevel.android.models.UpdateResponseModel;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.WebService;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is used for email verification after sign up
 */
public class EmailVerification extends CommonActivity implements View.OnClickListener {

    private final String TAG = getClass().getName();

    private EditText etPasscode;
    private TextView tvVerificationEmailSent, tvResendPasscode;
    private Button btnSignIn;
    /**
     * Created in initializeViews and later used by the verify callback and getBody, which expect
     * it to be set.
     */
    private SharedPreferenceManager sharedPreferenceManager;
    /**
     * The address the passcode went to; when empty, the text view keeps its layout text.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_email_verification);

        setToolbar();

        initializeViews();
    }

    /**
     * Initialize views
     */
    private void initializeViews() {
        etPasscode = (EditText) findViewById(R.id.etPasscode);
        tvVerificationEmailSent = (TextView) findViewById(R.id.tvVerificationEmailSent);

        btnSignIn = (Button) findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(this);

        tvResendPasscode = (TextView) findViewById(R.id.tvResendPasscode);
        tvResendPasscode.setOnClickListener(this);

        // Created only if not already set, so a single instance serves the whole activity.
        if (sharedPreferenceManager == null) {
            sharedPreferenceManager = new SharedPreferenceManager(this);
        }

        // Retrieve email from shared preference
        email = sharedPreferenceManager.getStringValue("userEmail");

        if (!TextUtils.isEmpty(email)) {
            // The email fills the placeholder in the verification-email-sent string.
            tvVerificationEmailSent.setText(String.format(getString(R.string.verification_email_sent), email));
        }

        // The keyboard's Go action runs the same check as the sign-in button.
        etPasscode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    validateAndVerifyEmail();
                    // Returning true consumes Go; other actions return false and get the default
                    // handling.
                    return true;
                }
                return false;
            }
        });
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {

            setSupportActionBar(toolbar);

            // Set toolbar nav icon
            toolbar.setNavigationIcon(R.drawable.ic_action_back);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The back arrow acts as the system back key.
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnSignIn:
                validateAndVerifyEmail();
                break;

            case R.id.tvResendPasscode:
                resendPasscode();
                break;
        }
    }

    private void validateAndVerifyEmail() {
        // Trimmed, so a passcode of only spaces gets the toast and no request.
        String passcode = etPasscode.getText().toString().trim();

        if (!TextUtils.isEmpty(passcode)) {
            verifyEmail(passcode);
        } else {
            Toast.makeText(this, getString(R.string.toast_please_enter_verification_code), Toast.LENGTH_SHORT).show();
        }
    }

    private void resendPasscode() {
        final WebService webService = new WebService(EmailVerification.this);
        webService.setShowErrMsg(true);
        // The dialog shows a sending-passcode text while the request runs.
        webService.setProgressDialog(R.string.sending_passcode);
        webService.setUrl("https://prod.carpool.example/M2SServiceImpl.svc/ResendVerificationEmail");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {

                StatusResponse statusResponse = new Gson().fromJson(response, StatusResponse.class);

                // A null reply or any code other than 1000 shows the generic error; network errors
                // are ignored by the empty onError.
                if (statusResponse != null && statusResponse.getErrorCode() == 1000) {
                    Toast.makeText(EmailVerification.this, String.format(getString(R.string.verification_email_sent), email), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(EmailVerification.this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError errorMsg) {
            }
        }, getResendPasscodeRequestBody(), WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * Create request body for resend passcode
     *
     * @return - request body
     */
    private JSONObject getResendPasscodeRequestBody() {
        JSONObject jsonBody = new JSONObject();
        try {
            // The resend body holds only the email address.
            jsonBody.put("EmailAddress", email);

            LogUtils.LOGD(TAG, jsonBody.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonBody;
    }

    /**
     * Redirect to add profile activity
     */
    private void goToAddProfileScreen(String fbUserData) {
        // Unlike the disclaimer screen's version, this does not finish; the callers finish this
        // activity themselves.
        Intent intent = new Intent(this, AddProfileActivity.class);

        // Both callers pass null, so no extra is added from here.
        if (fbUserData != null) {
            intent.putExtra("userFBData", fbUserData);
        }

        startActivity(intent);
    }

    /**
     * Call service to verify user's email address
     *
     * @param passcode - passcode for email verification
     */
    public void verifyEmail(String passcode) {
        final WebService webService = new WebService(EmailVerification.this);
        webService.setShowErrMsg(true);
        // The dialog shows a verifying text while the request runs.
        webService.setProgressDialog(R.string.verifying);
        webService.setUrl("https://prod.carpool.example/M2SCustomerService.svc/VerifyCustomer");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {

                UpdateResponseModel updateResponseModel = new Gson().fromJson(response, UpdateResponseModel.class);

                if (updateResponseModel != null) {
                    if (updateResponseModel.getErrorCode() == 1000) {
                        // The closed-network object saved in preferences decides whether a
                        // disclaimer comes first.
                        ClosedNetwork closedNetwork = sharedPreferenceManager.getObject("closedNetwork", ClosedNetwork.class);
                        if (closedNetwork != null && !TextUtils.isEmpty(closedNetwork.getDisclaimer())) {
                            // Stored under the key DisclaimerActivity reads to render its text.
                            sharedPreferenceManager.setStringValue("disclaimer", closedNetwork.getDisclaimer());
                            // When the flag reads false, the disclaimer screen opens and finishes
                            // this one.
                            if (!sharedPreferenceManager.getBooleanValue("isDisclaimerShown")) {
                                goToDisclaimerScreen();
                            } else {
                                // Redirect to add profile screen
                                goToAddProfileScreen(null);

                                // Finish current activity
                                EmailVerification.this.finish();
                            }
                        } else {
                            // Redirect to add profile screen
                            goToAddProfileScreen(null);

                            // Finish current activity
                            EmailVerification.this.finish();
                        }
                    } else if (updateResponseModel.getErrorCode() == 1002) {
                        Toast.makeText(EmailVerification.this, String.format(getString(R.string.verification_email_sent), email), Toast.LENGTH_LONG).show();
                    } else {
                        // Any other code shows the generic error message.
                        Toast.makeText(EmailVerification.this, getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(VolleyError errorMsg) {
            }
        }, getBody(passcode), WebService.JSON_OBJECT_REQUEST);
    }

    private JSONObject getBody(String passcode) {

        // Retrieve customer id
        int customerId = sharedPreferenceManager.getObject("userLoginModel", SignUpModel.class).getCustomerId();

        JSONObject jsonBody = new JSONObject();
        try {
            // The body pairs the email and passcode with the customer id taken from the sign-up
            // model.
            jsonBody.put("EmailAddress", email);
            jsonBody.put("EmailVerificationCode", passcode);
            jsonBody.put("CustomerId", customerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonBody;
    }

    private HashMap<String, String> getHeader() {
        HashMap<String, String> header = new HashMap<String, String>();
        // JSON is both accepted and sent, matching the JSONObject bodies.
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/json; charset=utf-8");
        return header;
    }

    private void goToDisclaimerScreen() {
        Intent intent = new Intent(this, DisclaimerActivity.class);
        startActivity(intent);
        // Finishing here means back from the disclaimer screen does not return to verification.
        finish();
    }
}
