/*
 * Runs account entry on the walkthrough's first page. A validated e-mail and password go to the
 * sign-up or login endpoint, while a Facebook login first fetches the user through the Graph me
 * request and then calls the Facebook login endpoint. Every request goes through
 * WebService.JSONRequest; its callback decodes the reply with Gson and branches on the error code,
 * with 1000 meaning success. On success, saveCustomer stores the customer and the isFBUSer flag is
 * set; sign-up then opens e-mail verification, while both sign-in paths go through onSignedIn to
 * choose the next screen. The forgot-password dialog calls back into setOnSubmitListener, which
 * posts the typed e-mail to the reset endpoint.
 */
package com.garmevel.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.garmevel.android.R;
import com.garmevel.android.activities.AddProfileActivity;
import com.garmevel.android.activities.DisclaimerActivity;
import com.garmevel.android.activities.EmailVerification;
import com.garmevel.android.activities.HomeScreenActivity;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.ClosedNetwork;
import com.garmevel.android.models.FBUserModel;
import com.garmevel.android.models.LoginModel;
import com.garmevel.android.models.SignUpModel;
import com.garmevel.android.models.StatusResponse;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.WebService;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First page of the walkthrough: sign up or sign in with e-mail and password, or with Facebook.
 * It stores the customer under "userLoginModel" and the e-mail under "userEmail", which the
 * verification, disclaimer and profile screens read, and moves on to the first step the account
 * still lacks.
 */
public class SignUpFragment extends Fragment implements View.OnClickListener, FragmentForgotPassword.onSubmitListener {

    /**
     * Full class name, used as the log tag for server replies and Facebook errors.
     */
    private final String TAG = SignUpFragment.class.getName();
    private Context mContext;
    private View rootView;
    private EditText etEmail;
    private EditText etPassword;
    /**
     * Created in onCreateView. The request callbacks rely on it, and they can only start from
     * buttons bound in that same method, so it is always set before they run.
     */
    private SharedPreferenceManager sharedPreferenceManager;
    /**
     * Turns the Facebook login result into the callbacks registered in setupFacebookLogin. It is
     * null until that method runs, which onActivityResult checks.
     */
    private CallbackManager callbackManager;

    /**
     * The context is not kept; the fragment takes its own in onCreateView.
     */
    public static Fragment newInstance(Context context) {

        return new SignUpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);

        mContext = getActivity();
        sharedPreferenceManager = new SharedPreferenceManager(mContext);

        // initializeViews needs rootView assigned first, and setupFacebookLogin needs mContext, so
        // these calls must come after the two assignments above.
        initializeViews();
        setupFacebookLogin();

        return rootView;
    }

    private void initializeViews() {
        etEmail = (EditText) rootView.findViewById(R.id.etEmail);
        etPassword = (EditText) rootView.findViewById(R.id.etPassword);

        Button btnSignUp = (Button) rootView.findViewById(R.id.btnSignUp);
        btnSignUp.setOnClickListener(this);

        Button btnSignIn = (Button) rootView.findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(this);

        Button btnFacebook = (Button) rootView.findViewById(R.id.btnFacebook);
        btnFacebook.setOnClickListener(this);

        TextView tvForgotPassword = (TextView) rootView.findViewById(R.id.tvForgotPassword);
        tvForgotPassword.setOnClickListener(this);
    }

    /**
     * The SDK is started here because no manifest provider starts it. The login result comes back
     * through WalkThroughActivity, which hands it to onActivityResult below.
     */
    private void setupFacebookLogin() {
        FacebookSdk.sdkInitialize(mContext.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            // The login result holds only the access token; the user's fields come from the Graph
            // request in getFacebookUserData.
            @Override
            public void onSuccess(LoginResult loginResult) {
                getFacebookUserData(loginResult);
            }

            // A cancelled Facebook dialog leaves the page as it was, with no message.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                LogUtils.LOGD(TAG, error.toString());
                Toast.makeText(mContext, getString(R.string.facebook_login_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // WalkThroughActivity passes every result to every page, so this runs only once the view
        // and the callback manager exist.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnSignUp:
                if (isValidInput()) {
                    hideKeyboard();
                    signUp();
                }
                break;

            case R.id.btnSignIn:
                if (isValidInput()) {
                    hideKeyboard();
                    signIn();
                }
                break;

            case R.id.btnFacebook:
                // Asking for "email" as well as the public profile lets the later Graph request
                // return the e-mail that facebookLogin sends as EmailAddress. The dialog is
                // started from the hosting activity, so its result reaches that activity first.
                LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email"));
                break;

            case R.id.tvForgotPassword:
                // The dialog reports the typed e-mail back through setOnSubmitListener on this
                // fragment.
                FragmentForgotPassword fragmentForgotPassword = new FragmentForgotPassword();
                fragmentForgotPassword.mListener = this;
                fragmentForgotPassword.show(getFragmentManager(), FragmentForgotPassword.class.getName());
                break;
        }
    }

    /**
     * The first failing check shows its toast. The e-mail is trimmed; the password is sent as
     * typed.
     */
    private boolean isValidInput() {
        String email = etEmail.getText().toString().trim();

        if (TextUtils.isEmpty(email)) {
            Toast.makeText(mContext, getString(R.string.toast_please_enter_email), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(mContext, getString(R.string.toast_please_enter_valid_email), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Only emptiness is checked here, so a password made only of spaces passes.
        if (TextUtils.isEmpty(etPassword.getText().toString())) {
            Toast.makeText(mContext, getString(R.string.toast_please_enter_password), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void hideKeyboard() {
        // When no view has focus there is no keyboard to hide, so nothing is done.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void signUp() {
        WebService webService = new WebService(mContext);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.signing_up);
        webService.setUrl("https://api.carpool.example/M2SCustomerService.svc/SignUpCustomer");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, response);
                // The reply is decoded into SignUpModel before its code is read. 1000 stores the
                // customer, 1001 means the e-mail already has an account, and any other code shows
                // the generic error.
                SignUpModel signUpModel = new Gson().fromJson(response, SignUpModel.class);

                if (signUpModel.getErrorCode() == 1000) {
                    // The e-mail and closed network are taken from the reply, not from the typed
                    // fields. A new account is always saved with isDisclaimerShown false.
                    saveCustomer(signUpModel, signUpModel.getEmailAddress(), signUpModel.getClosedNetwork(), false);
                    sharedPreferenceManager.setBooleanValue("isFBUSer", false);

                    // A new account always verifies its e-mail first. The walkthrough stays below,
                    // so Back from the verification screen returns here.
                    startActivity(new Intent(mContext, EmailVerification.class));
                } else if (signUpModel.getErrorCode() == 1001) {
                    Toast.makeText(mContext, getString(R.string.email_already_registered), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
            }
        }, getCredentialsBody(), 1);
    }

    private void signIn() {
        WebService webService = new WebService(mContext);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.signing_in);
        webService.setUrl("https://api.carpool.example/M2SCustomerService.svc/LoginCustomer");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, response);
                // Login replies use the same scheme, with 1003 meaning a wrong e-mail or password.
                LoginModel loginModel = new Gson().fromJson(response, LoginModel.class);

                if (loginModel.getErrorCode() == 1000) {
                    // The flag is written before onSignedIn, so it is already set even when
                    // onSignedIn stops at e-mail verification.
                    sharedPreferenceManager.setBooleanValue("isFBUSer", false);
                    onSignedIn(loginModel, null);
                } else if (loginModel.getErrorCode() == 1003) {
                    Toast.makeText(mContext, getString(R.string.invalid_email_or_password), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
            }
        }, getCredentialsBody(), 1);
    }

    /**
     * Asks the Graph for the signed-in Facebook user's id, name and e-mail, then signs in with
     * them.
     */
    private void getFacebookUserData(LoginResult loginResult) {
        GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A null object means the Graph call returned no user. The login is then abandoned
                // with the same toast as a Facebook error.
                if (object != null) {
                    facebookLogin(object.toString());
                } else {
                    Toast.makeText(mContext, getString(R.string.facebook_login_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
        Bundle parameters = new Bundle();
        // The e-mail is not among the default me fields, so id, name and email are listed
        // explicitly to fill FBUserModel.
        parameters.putString("fields", "id,name,email");
        graphRequest.setParameters(parameters);
        graphRequest.executeAsync();
    }

    /**
     * fbUserData is the Graph JSON; it goes on to the disclaimer and profile screens as
     * "userFBData", where it fills the name and photo.
     */
    private void facebookLogin(final String fbUserData) {
        // The same Graph JSON is parsed here to build the request body, and it is also kept as the
        // raw string in fbUserData for the next screen.
        FBUserModel fbUserModel = new Gson().fromJson(fbUserData, FBUserModel.class);

        JSONObject jsonBody = new JSONObject();
        try {
            // A field missing from the Graph reply, such as email, is null in the model.
            // JSONObject.put with a null value removes the key, so that key is simply left out of
            // the body.
            jsonBody.put("EmailAddress", fbUserModel.getEmail());
            jsonBody.put("FacebookId", fbUserModel.getId());
            jsonBody.put("Name", fbUserModel.getName());
            LogUtils.LOGD(TAG, jsonBody.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebService webService = new WebService(mContext);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.signing_in);
        webService.setUrl("https://api.carpool.example/M2SCustomerService.svc/FacebookLogin");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, response);
                LoginModel loginModel = new Gson().fromJson(response, LoginModel.class);

                // Only 1000 counts as success. Every other code gets the generic error, because
                // there is no separate wrong-credentials case for Facebook.
                if (loginModel.getErrorCode() == 1000) {
                    sharedPreferenceManager.setBooleanValue("isFBUSer", true);
                    onSignedIn(loginModel, fbUserData);
                } else {
                    Toast.makeText(mContext, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
            }
        }, jsonBody, 1);
    }

    /**
     * Opens the first step the account still lacks: e-mail verification, then the closed
     * network's disclaimer, then the profile. An account with all of them goes home.
     */
    private void onSignedIn(LoginModel loginModel, String fbUserData) {
        // The customer is saved before any branch, so every next screen finds it in preferences,
        // including the verification screen that returns early.
        ClosedNetwork closedNetwork = loginModel.getClosedNetwork();
        saveCustomer(loginModel, loginModel.getEmailAddress(), closedNetwork, loginModel.isDisclaimerShown());

        // The checks run in order and the first unmet step wins. For example, a verified account
        // whose closed network has disclaimer text and whose isDisclaimerShown is false goes to
        // DisclaimerActivity even if it has no profile yet.
        Intent intent;
        // The verification screen is opened without finishing the walkthrough and without the
        // Facebook data.
        if (!loginModel.isEmailVerified()) {
            startActivity(new Intent(mContext, EmailVerification.class));
            return;
        } else if (closedNetwork != null && !TextUtils.isEmpty(closedNetwork.getDisclaimer()) && !loginModel.isDisclaimerShown()) {
            // DisclaimerActivity reads the text from this key, as it does after verification.
            sharedPreferenceManager.setStringValue("disclaimer", closedNetwork.getDisclaimer());
            intent = new Intent(mContext, DisclaimerActivity.class);
        } else if (!loginModel.isProfileCreated()) {
            intent = new Intent(mContext, AddProfileActivity.class);
        } else {
            // Only the home route sets isUserLoggedIn here.
            sharedPreferenceManager.setBooleanValue("isUserLoggedIn", true);
            intent = new Intent(mContext, HomeScreenActivity.class);
        }
        // A password login passes null and adds no extra; a Facebook login hands its Graph JSON to
        // whichever screen was chosen.
        if (fbUserData != null) {
            intent.putExtra("userFBData", fbUserData);
        }
        // The walkthrough is closed; DisclaimerActivity opens a new one on Back.
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * The login model is stored whole; SharedPreferenceManager.getCustomerId and
     * EmailVerification read its CustomerId. A previous account's closed network is dropped.
     */
    private void saveCustomer(Object loginModel, String email, ClosedNetwork closedNetwork, boolean isDisclaimerShown) {
        // Takes Object so that sign-up can pass a SignUpModel and sign-in can pass a LoginModel.
        sharedPreferenceManager.putObject("userLoginModel", loginModel);
        sharedPreferenceManager.setStringValue("userEmail", email);
        if (closedNetwork != null) {
            sharedPreferenceManager.putObject("closedNetwork", closedNetwork);
        } else {
            sharedPreferenceManager.removeKey("closedNetwork");
        }
        // Sign-up always passes false; sign-in passes the flag from the server reply.
        sharedPreferenceManager.setBooleanValue("isDisclaimerShown", isDisclaimerShown);
    }

    /**
     * Called by FragmentForgotPassword with the e-mail typed there.
     */
    @Override
    public void setOnSubmitListener(String email) {
        // Trimmed and captured as final so the success toast can name the address the reset was
        // sent to.
        final String emailAddress = email.trim();
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("EmailAddress", emailAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebService webService = new WebService(mContext);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.please_wait);
        webService.setUrl("https://api.carpool.example/M2SCustomerService.svc/ForgotPassword");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                StatusResponse statusResponse = new Gson().fromJson(response, StatusResponse.class);

                // 1000 means the reset mail was sent, 1004 means no account has this e-mail, and
                // any other code shows the generic error.
                if (statusResponse.getErrorCode() == 1000) {
                    Toast.makeText(mContext, String.format(getString(R.string.password_reset_sent), emailAddress), Toast.LENGTH_LONG).show();
                } else if (statusResponse.getErrorCode() == 1004) {
                    Toast.makeText(mContext, getString(R.string.email_not_registered), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
            }
        }, jsonBody, 1);
    }

    /**
     * Built fresh for each request from the fields, so it carries the values present at tap time,
     * after isValidInput has checked them.
     */
    private JSONObject getCredentialsBody() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("EmailAddress", etEmail.getText().toString().trim());
            jsonBody.put("Password", etPassword.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBody;
    }

    /**
     * Every request on this page sends and accepts JSON in UTF-8.
     */
    private HashMap<String, String> getHeader() {
        HashMap<String, String> header = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/json; charset=utf-8");
        return header;
    }
}
