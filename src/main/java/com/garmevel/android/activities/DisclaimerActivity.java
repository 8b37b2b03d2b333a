/*
 * Shows the disclaimer text saved in preferences under "disclaimer" in a WebView, with an Accept
 * action in the toolbar. Accept calls SetDisclaimerShown for the stored customer, and only
 * errorCode 1000 moves on to AddProfileActivity, passing on any "userFBData" extra. The toolbar
 * back arrow and the system back key both open WalkThroughActivity and finish this screen.
 */
package com.garmevel.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garmevel.android.R;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.StatusResponse;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.WebService;

import java.util.HashMap;

import org.json.JSONObject;

public class DisclaimerActivity extends CommonActivity {

    private final String TAG = getClass().getSimpleName();

    /**
     * The disclaimer is wrapped in a body styled with justified text before it is loaded.
     */
    private static final String HTML_PREFIX = "<html><body style=\"text-align:justify\">";
    private static final String HTML_POSTFIX = "</body></Html>";
    private static final String HTML_LINE_BREAK = "<br>";
    /**
     * As a regex, backslash-n matches a newline character: "one\ntwo" becomes "one<br>two".
     */
    private static final String LINE_BREAK = "\\n";

    /**
     * Null unless the intent carries a "userFBData" extra.
     */
    private String fbUserData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disclaimer_layout);

        setToolbar();

        String disclaimer = new SharedPreferenceManager(this).getStringValue("disclaimer");
        disclaimer = disclaimer.replaceAll(LINE_BREAK, HTML_LINE_BREAK);

        WebView wvDisclaimer = (WebView) findViewById(R.id.wvDisclaimer);
        String summary = HTML_PREFIX + disclaimer + HTML_POSTFIX;
        // Loaded as UTF-8 HTML with no base URL and no history URL.
        wvDisclaimer.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);

        // The extras are only needed when Accept is tapped, so they are read after rendering.
        getExtras();
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {

            setSupportActionBar(toolbar);

            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setText(R.string.disclaimer);

            // Set toolbar nav icon
            toolbar.setNavigationIcon(R.drawable.ic_action_back);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leads to the walkthrough, the same as the system back key.
                    goBackToSignUp();
                }
            });
        }

        // The right-hand icon is hidden and the text view is shown instead as the Accept button.
        ImageView ivRight = (ImageView) findViewById(R.id.ivRight);
        ivRight.setVisibility(View.GONE);

        TextView tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(getString(R.string.accept));
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemClick();
            }
        });
    }

    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fbUserData = extras.getString("userFBData");
        }
    }

    private void onMenuItemClick() {
        final WebService webService = new WebService(DisclaimerActivity.this);
        webService.setShowErrMsg(true);
        // Any reply other than errorCode 1000, and any network error, leaves the user on this
        // screen.
        webService.setProgressDialog(R.string.please_wait);
        webService.setUrl("https://prod.carpool.example/M2SCustomerService.svc/SetDisclaimerShown");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                StatusResponse statusResponse = new Gson().fromJson(response, StatusResponse.class);
                if (statusResponse != null && statusResponse.getErrorCode() == 1000) {
                    goToAddProfileScreen();
                }
            }

            @Override
            public void onError(VolleyError errorMsg) {
            }
        }, getBody(), WebService.JSON_OBJECT_REQUEST);
    }

    private HashMap<String, String> getHeader() {
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/json; charset=utf-8");
        return header;
    }

    private JSONObject getBody() {
        JSONObject jsonBody = null;
        try {
            jsonBody = new JSONObject();
            // The body holds only the stored customer id.
            jsonBody.put("CustomerId", new SharedPreferenceManager(DisclaimerActivity.this).getCustomerId());

            LogUtils.LOGD(TAG, jsonBody.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonBody;
    }

    /**
     * Redirect to AddProfileActivity screen
     */
    private void goToAddProfileScreen() {
        Intent intent = new Intent(this, AddProfileActivity.class);

        if (fbUserData != null) {
            // The extra is forwarded only when this screen received one.
            intent.putExtra("userFBData", fbUserData);
        }

        startActivity(intent);
        // Finishing means back from the profile screen does not return here.
        finish();
    }

    @Override
    public void onBackPressed() {
        // System back opens the walkthrough instead of returning to the previous screen.
        goBackToSignUp();
    }

    /**
     * Redirect to signup screen
     */
    private void goBackToSignUp() {
        // This screen is finished, so the walkthrough becomes the current screen.
        Intent intent = new Intent(this, WalkThroughActivity.class);
        startActivity(intent);
        finish();
    }
}
