/*
 * Shows the customer's payout bank account with its registration status, or an option to add an
 * account. Each onResume calls getAccountDetails, which posts the stored customer id to
 * GetAccountDetailsForCustomer and passes the parsed reply to setDetails. Because this runs on
 * every resume, changes made in AddAccountInfoActivity show up on return; both the add link and
 * the change link open that screen. setDetails stores the status in SharedPreferenceManager and
 * chooses between the account card and showAddAccountOption. If the request fails, the screen is
 * left as it was.
 */
package com.garmevel.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.garmevel.android.R;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.RazorPayAccountDetailsModel;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.RazorPayStatusUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.WebService;

import java.util.HashMap;

import org.json.JSONObject;

public class RazorPayPaymentMethodActivity extends CommonActivity implements View.OnClickListener {
    private final static String TAG = RazorPayPaymentMethodActivity.class.getName();
    private TextView tvTitle, tvAccountHolderName, tvBankName, tvAccountLast4Digits, tvAddNewAccount, tvStatus, tvStatusMessage, tvChange, tvSwipeText;
    private RelativeLayout rlAccountHolder;
    private LinearLayout llStatus;
    private SwipeLayout swipe;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razorpay_payment_method);
        setToolBar();
        initializeViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAccountDetails();
    }

    /**
     * This method is used to find element by their ids
     */
    private void initializeViews() {
        tvAccountHolderName = (TextView) findViewById(R.id.tvAccountHolderName);
        tvBankName = (TextView) findViewById(R.id.tvBankName);
        tvBankName = (TextView) findViewById(R.id.tvBankName);
        tvAccountLast4Digits = (TextView) findViewById(R.id.tvAccountLast4Digits);
        tvAddNewAccount = (TextView) findViewById(R.id.tvAddNewAccount);
        tvAddNewAccount.setOnClickListener(this);
        rlAccountHolder = (RelativeLayout) findViewById(R.id.rlAccountHolder);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        llStatus = (LinearLayout) findViewById(R.id.llStatus);
        tvStatusMessage = (TextView) findViewById(R.id.tvStatusMessage);
        tvChange = (TextView) findViewById(R.id.tvChange);
        tvChange.setOnClickListener(this);
        swipe = (SwipeLayout) findViewById(R.id.swipe);
        tvSwipeText = (TextView) findViewById(R.id.tvSwipeText);

    }

    /**
     * This method is used to set customized toolbar of the activity
     */
    private void setToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setText(R.string.payment_method);
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         onBackPressed();
                                                     }
                                                 }
            );
        }
    }

    @Override
    public void onClick(View v) {
        // Adding and changing an account lead to the same form; clicks on any other view are
        // ignored.
        switch (v.getId()) {
            case R.id.tvAddNewAccount:
            case R.id.tvChange:
                startActivity(new Intent(RazorPayPaymentMethodActivity.this, AddAccountInfoActivity.class));
                break;
        }
    }

    private void getAccountDetails() {
        final WebService webService = new WebService(this);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.fetching_details);
        webService.setUrl("https://api.rideshare.example/M2SPaymentService.svc/GetAccountDetailsForCustomer");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                RazorPayAccountDetailsModel model = new Gson().fromJson(response, RazorPayAccountDetailsModel.class);
                setDetails(model);
            }

            @Override
            public void onError(VolleyError error) {
            }
        }, getRequestBody(), WebService.JSON_OBJECT_REQUEST);
    }

    private void setDetails(RazorPayAccountDetailsModel model) {
        // An account counts as present only when the reply parses and has a non-empty account
        // number; a null reply or a blank number falls back to the add-account option.
        if (model != null && !TextUtils.isEmpty(model.getAccountNumber())) {
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(this);
            // The status from this reply is written first, and isAccountVerified is read later
            // from the same preferences.
            sharedPreferenceManager.setAccountStatus(model.getStatus());
            swipe.setVisibility(View.VISIBLE);
            // While registration is in process, the card cannot be swiped and its swipe hint is
            // hidden; any other status enables both.
            swipe.setSwipeEnabled(model.getStatus() != RazorPayStatusUtils.REGISTRATION_IN_PROCESS);
            tvSwipeText.setVisibility(model.getStatus() != RazorPayStatusUtils.REGISTRATION_IN_PROCESS ? View.VISIBLE : View.GONE);
            tvAccountHolderName.setText(model.getAccountHolderName());
            tvAccountLast4Digits.setText(getMaskedAccountNumber(model.getAccountNumber()));
            tvBankName.setText(model.getBankName());
            rlAccountHolder.setVisibility(View.VISIBLE);
            tvAddNewAccount.setVisibility(View.GONE);
            // For a verified account the status row is hidden, the swipe hint is shown and
            // hasSetupBankAccount is stored as true.
            if (sharedPreferenceManager.isAccountVerified()) {
                llStatus.setVisibility(View.GONE);
                tvSwipeText.setVisibility(View.VISIBLE);
                sharedPreferenceManager.setBooleanValue("hasSetupBankAccount", true);
            } else {
                // Unverified accounts show the status text from RazorPayStatusUtils.getValue and a
                // message; an in-process registration gets the registration message, and any other
                // status gets the recent-transfer-failed message with the swipe hint shown again.
                tvStatus.setText(RazorPayStatusUtils.getValue(model.getStatus()));
                llStatus.setVisibility(View.VISIBLE);
                tvStatusMessage.setVisibility(View.VISIBLE);
                String message;

                if (model.getStatus() == RazorPayStatusUtils.REGISTRATION_IN_PROCESS)
                    message = getString(R.string.registration_in_process_message);
                else {
                    message = getString(R.string.recent_transfer_failed_message);
                    tvSwipeText.setVisibility(View.VISIBLE);
                }
                tvStatusMessage.setText(message);
            }
        } else {
            showAddAccountOption();
        }
    }

    /**
     * Hides the card and the status message, then shows the add link with a plus icon to the left
     * of its text and 10 pixels of padding between them.
     */
    private void showAddAccountOption() {
        swipe.setVisibility(View.GONE);
        tvStatusMessage.setVisibility(View.GONE);
        rlAccountHolder.setVisibility(View.GONE);
        tvAddNewAccount.setVisibility(View.VISIBLE);
        tvAddNewAccount.setCompoundDrawablePadding(10);
        tvAddNewAccount.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.plus_icon), null, null, null);
    }

    /**
     * Replaces all but the last four characters with " Ending ": "123456789" becomes " Ending
     * 6789" and "1234" becomes " Ending 1234". A shorter value such as "12" gives a negative end
     * index, so replace throws; the catch then returns " Ending 12".
     */
    private String getMaskedAccountNumber(String accountNumber) {
        StringBuilder builder = new StringBuilder(accountNumber);
        try {
            return builder.replace(0, accountNumber.length() - 4, " Ending ").toString();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return " Ending " + builder.toString();
        }

    }

    /**
     * Request body holding only the stored CustomerId; if the put fails, the exception is printed
     * and the object is returned as built so far.
     */
    private JSONObject getRequestBody() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(this);
            jsonObject.put("CustomerId", sharedPreferenceManager.getCustomerId());
            LogUtils.LOGD(TAG, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Declares JSON for both the request body and the expected reply.
     */
    private HashMap<String, String> getHeader() {
        HashMap<String, String> header = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/json; charset=utf-8");
        return header;
    }
}
