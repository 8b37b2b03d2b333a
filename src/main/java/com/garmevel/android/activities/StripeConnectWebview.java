/*
 * Runs the Stripe Connect onboarding page in a WebView and captures the connected account id when
 * the page redirects back to the app's redirect URL. Each navigation passes through the
 * WebViewClient: a URL that starts with either redirect prefix and contains "StripeAccountId" has
 * the parameter read out and handed to sendStripeAccountId. That method posts the id with the
 * stored customer id to the backend, saves it in preferences as "stripeUserId" on success, and
 * finishes with RESULT_OK. Back navigation and backend errors finish with RESULT_CANCELED. One
 * progress dialog is shared by page loads and the backend call.
 */
package com.garmevel.android.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garmevel.android.AppController;
import com.garmevel.android.R;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.StripeUserModel;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.CustomVolleyRequest;
import com.garmevel.android.webservice.WebService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StripeConnectWebview extends CommonActivity {

    private final String TAG = getClass().getName();

    private WebView       webView;

    private String        code;

    /**
     * The single dialog shared by page loads and the backend call. createAndShowProgressDialog
     * replaces it and dismissProgressDialog hides it, so at most one is visible at a time.
     */
    private ProgressDialog progressDialog;

    private TextView      tvTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_layout);

        initializeViews();

        setToolbar();

        // initializeViews must run before this line, so that the redirect-intercepting client is
        // in place for the very first navigation.
        webView.loadUrl(getUrl());
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            tvTitle = (TextView) findViewById(R.id.tvTitle);
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            // The toolbar is configured and then hidden, so in practice the system back button
            // reaches onBackPressed.
            toolbar.setVisibility(View.GONE);
        }
    }

    private String getUrl() {
        // The resource string's placeholders are filled in this argument order: redirect URL,
        // connect key, then the customer id stored in preferences.
        return String.format(getString(R.string.stripe_connect_url),
                getString(R.string.stripe_connect_redirect_url), getString(R.string.stripe_connect_key),
                new SharedPreferenceManager(this).getCustomerId());
    }

    /**
     * This method used to initialize and configure webView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initializeViews() {
        webView = (WebView) findViewById(R.id.webView);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            // This overload is used on API 24 and later, and the String overload below on older
            // devices. Both must keep the same matching rule, or redirects would be missed on one
            // group of devices.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Both the https and http forms of the redirect prefix are accepted. For example,
                // "<redirect>?StripeAccountId=acct_1" yields "acct_1". Returning false lets the
                // WebView keep loading the redirect while the backend call runs.
                if ((request.getUrl().toString()
                              .startsWith(getString(R.string.stripe_connect_redirect_url)) ||
                     request.getUrl().toString()
                             .startsWith(getString(R.string.stripe_connect_redirect_http_url))) &&
                    request.getUrl().toString().contains("StripeAccountId")){
                    Uri uri = request.getUrl();

                    // contains() matches the text anywhere in the URL, so if "StripeAccountId" is
                    // not a query key, getQueryParameter returns null and null is sent on.
                    String stripeAccountId = uri.getQueryParameter("StripeAccountId");

                    sendStripeAccountId(stripeAccountId);

                    return false;
                } else {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if ((url.startsWith(getString(R.string.stripe_connect_redirect_url)) ||
                     url.startsWith(getString(R.string.stripe_connect_redirect_http_url))) &&
                    url.contains("StripeAccountId")) {
                    Uri uri = Uri.parse(url);

                    String stripeAccountId = uri.getQueryParameter("StripeAccountId");

                    sendStripeAccountId(stripeAccountId);

                    return false;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start replaces the dialog, and onPageFinished dismisses it. A
                // redirect chain therefore shows one dialog per page.
                createAndShowProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always leaves the screen with RESULT_CANCELED instead of stepping back through the
        // WebView's history.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void createAndShowProgressDialog() {
        // Dismissing the old dialog before creating a new one keeps an earlier dialog from staying
        // on screen with no reference left to close it.
        if(progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * This method used to request for authtoken
     *
     */
    private void getAuthToken() {

        createAndShowProgressDialog();

        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("client_secret", getString(R.string.stripe_secret_key));
        params.put("grant_type", "authorization_code");

        CustomVolleyRequest jsonObjReq = new CustomVolleyRequest(Request.Method.POST,
                getString(R.string.stripe_oauth_url), params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtils.LOGD("Response: ", response.toString());

                String userId = new SharedPreferenceManager(StripeConnectWebview.this)
                        .getStringValue("stripeUserId");
                StripeUserModel tokenModel = new Gson().fromJson(response.toString(), StripeUserModel.class);

                if(!TextUtils.isEmpty(userId) && userId.equalsIgnoreCase(tokenModel.getStripeUserId())) {
                    dismissProgressDialog();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    sendStripeAccountId(tokenModel.getStripeUserId());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGD("Response: Error", error.toString());
                Toast.makeText(StripeConnectWebview.this, getString(R.string.error_msg)
                        , Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * This method used to Send stripeUserId to server
     *
     * @param stripeAccountId the Stripe account id, kept as stripeUserId
     */
    private void sendStripeAccountId(final String stripeAccountId) {
        // The id is persisted only after the backend answers. Any successful response counts,
        // because the body is not inspected. StripePaymentMethodActivity reads the saved
        // "stripeUserId" in onResume to decide whether to fetch account details.
        WebService webService = new WebService(this);
        webService.setShowErrMsg(true);
        webService.setUrl("https://prod.carpool.example/PaymentService.svc/CreateStripeCustomer");
        webService.setHeader(getHeader());

        webService.JSONRequest(new ApiResponseInterface() {

            @Override
            public void onResponse(String response) {
                new SharedPreferenceManager(StripeConnectWebview.this)
                        .setStringValue("stripeUserId", stripeAccountId);
                dismissProgressDialog();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(VolleyError error) {
                dismissProgressDialog();
                setResult(RESULT_CANCELED);
                finish();
            }
        }, getRequestBody(stripeAccountId), WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * Builds the body with keys "CustomerId" (from preferences) and "StripeAccountId" (the
     * captured id). If an exception occurs, the object is returned with whatever keys were already
     * added.
     */
    private JSONObject getRequestBody(String stripeAccountId) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("CustomerId", new SharedPreferenceManager(this).getCustomerId());
            jsonObject.put("StripeAccountId", stripeAccountId);
            LogUtils.LOGD(TAG, jsonObject.toString());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here keeps a page-load dialog from outliving the visible activity.
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * JSON accept and content-type headers, sent with the backend request.
     */
    private HashMap<String, String> getHeader() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }
}
