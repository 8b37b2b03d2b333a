/*
 * Shows the user's Stripe customer payment sources and, optionally, their connected payout
 * accounts, and lets them add, delete or choose a default source. Sources come from
 * CustomerSession into mCustomer and sourceList. Accounts come from a backend call keyed by the
 * "stripeUserId" preference. onResume refreshes both every time, so returning from
 * StripeConnectWebview or from the add screen shows new data. The adapter calls back through
 * setNewDefaultSource and onSourceDelete, and both rebuild the list from the latest state. The
 * "showAccount" intent extra decides whether the account section appears at all.
 */
package com.garmevel.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garmevel.android.R;
import com.garmevel.android.adapters.AccountCardAdapter;
import com.garmevel.android.adapters.PaymentMethodAdapter;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.interfaces.OnDefaultSourceChangeListener;
import com.garmevel.android.interfaces.OnSourceDeleteListener;
import com.garmevel.android.models.StatusResponse;
import com.garmevel.android.models.StripeAccountModel;
import com.garmevel.android.utilities.CommonUtils;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.M2SEphemeralKeyProvider;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.WebService;
import com.stripe.android.CustomerSession;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.model.Customer;
import com.stripe.android.model.CustomerSource;
import com.stripe.android.model.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StripePaymentMethodActivity extends CommonActivity implements View.OnClickListener,
            OnDefaultSourceChangeListener, OnSourceDeleteListener {

    private static final String                TAG                   = StripePaymentMethodActivity
            .class.getName();
    /**
     * Matched in onActivityResult, so that only a successful return from
     * StripeAddPaymentMethodActivity refreshes the customer.
     */
    private static final int                   REQUEST_CODE_ADD_NEW_PAYMENT = 1;

    private LinearLayout                       llToPay;
    private RecyclerView                       rvPaymentMethod;
    private TextView                           tvAddNewPaymentMethod;
    /**
     * Stays null until a non-empty source list is shown, and a new instance is created on each
     * refresh.
     */
    @Nullable
    private PaymentMethodAdapter               paymentMethodAdapter;

    private RecyclerView                       rvAccount;
    private LinearLayout                       llToReceive;
    private TextView                           tvAddNewAccount;
    private AccountCardAdapter                 accountCardAdapter;
    /**
     * Local mirror of mCustomer's sources. onSourceDelete removes entries from it directly instead
     * of refetching the customer.
     */
    private List<Source>                       sourceList;
    private List<StripeAccountModel>           stripeAccountModels;
    /**
     * The latest customer returned by CustomerSession. Its default source id marks which row is
     * selected.
     */
    private Customer                           mCustomer;
    private ProgressDialog                     progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stripe_payment_method);

        setToolbar();
        initializeView();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The section is shown when the extra is absent, because the default is true.
        if (getIntent().getBooleanExtra("showAccount", true)) {
            llToReceive.setVisibility(View.VISIBLE);
            // Both the add link and the list start hidden, and the stored account id then decides
            // which one appears.
            tvAddNewAccount.setVisibility(View.GONE);
            rvAccount.setVisibility(View.GONE);
            // StripeConnectWebview saves "stripeUserId" only after its backend call succeeds. An
            // empty value therefore means no account is connected yet, and the add link is shown
            // instead of a fetch.
            if (!TextUtils.isEmpty(
                    new SharedPreferenceManager(this).getStringValue("stripeUserId"))) {
                stripeAccountModels = new ArrayList<>();
                showAddedAccountLayout();
                getAccountDetails();
            } else {
                hideAddedAccountLayout();
            }
        } else {
            llToReceive.setVisibility(View.GONE);
            tvAddNewAccount.setVisibility(View.GONE);
            rvAccount.setVisibility(View.GONE);
        }
        // Sources are fetched on every resume, whether or not the account section is visible.
        getCustomerSources();
    }

    private void getCustomerSources() {
        CustomerSession.getInstance().retrieveCurrentCustomer(new CustomerSession
                .CustomerRetrievalListener() {
            @Override
            public void onCustomerRetrieved(@NonNull Customer customer) {
                mCustomer = customer;
                createListFromCustomerSources();
            }

            @Override
            public void onError(int httpCode, @Nullable String errorMessage) {
                // On failure the list keeps whatever it last showed. Only a toast is raised.
                Toast.makeText(StripePaymentMethodActivity.this,
                        "Error getting payment method", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void createListFromCustomerSources() {
        // No customer yet means there is nothing to list, so the cards list is hidden.
        if (mCustomer == null) {
            hideSavedCardsLayout();
            return;
        }
        sourceList = getSources(mCustomer.getSources());
        setSavedCardsRecyclerData(sourceList);
    }

    private void setSavedCardsRecyclerData(final List<Source> sourceList) {
        // A list that CommonUtils.isEmpty reports as empty hides the cards list instead of showing
        // an empty one.
        if (CommonUtils.isEmpty(sourceList)) {
            hideSavedCardsLayout();
            return;
        }
        showSavedCardsLayout();
        // A fresh adapter is built each time, so the selected row always comes from the customer's
        // default source and not from an earlier adapter's state.
        paymentMethodAdapter = new PaymentMethodAdapter(this, this, sourceList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvPaymentMethod.setHasFixedSize(true);
        rvPaymentMethod.setLayoutManager(layoutManager);
        rvPaymentMethod.setAdapter(paymentMethodAdapter);
        // This runs on every refresh, so without the count check a further divider would be
        // stacked onto the list each time.
        if (rvPaymentMethod.getItemDecorationCount() == 0)
            rvPaymentMethod.addItemDecoration(new DividerItemDecoration(rvPaymentMethod.getContext(),
                    DividerItemDecoration.VERTICAL));
        String selectedSource = mCustomer.getDefaultSource();
        if(!TextUtils.isEmpty(selectedSource)) {
            paymentMethodAdapter.setSelectedSource(selectedSource);
        }
        paymentMethodAdapter.notifyDataSetChanged();
    }

    /**
     * This method used for bind data to adapter and set to list
     *
     * @param stripeAccountModels stripe account details
     */
    private void setAccountRecyclerView(final List<StripeAccountModel> stripeAccountModels) {
        if(CommonUtils.isEmpty(stripeAccountModels)) {
            hideAddedAccountLayout();
            return;
        }
        showAddedAccountLayout();
        // Rebuilt on each fetch with the latest account list.
        accountCardAdapter = new AccountCardAdapter(stripeAccountModels);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvAccount.setHasFixedSize(true);
        rvAccount.setLayoutManager(layoutManager);
        rvAccount.setAdapter(accountCardAdapter);
        // The same guard as for the cards list keeps dividers from piling up across refreshes.
        if (rvAccount.getItemDecorationCount() == 0)
            rvAccount.addItemDecoration(new DividerItemDecoration(rvAccount.getContext(),
                    DividerItemDecoration.VERTICAL));
        accountCardAdapter.notifyDataSetChanged();
    }

    /**
     * Converts each CustomerSource to a Source with asSource, keeping the order. An empty input
     * gives an empty list.
     */
    private List<Source> getSources(List<CustomerSource> customerSources) {
        List<Source> sources = new ArrayList<>();
        for (CustomerSource customerSource : customerSources) {
            sources.add(customerSource.asSource());
        }
        return sources;
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setText(R.string.payment_method);
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    private void initializeView() {
        llToPay = (LinearLayout) findViewById(R.id.llToPay);
        rvPaymentMethod = (RecyclerView) findViewById(R.id.rvPaymentMethod);
        tvAddNewPaymentMethod = (TextView) findViewById(R.id.tvAddNewPaymentMethod);
        tvAddNewPaymentMethod.setOnClickListener(this);


        // The padding, in pixels, between the plus drawable and the link text.
        tvAddNewPaymentMethod.setCompoundDrawablePadding(10);
        tvAddNewPaymentMethod.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R
                .drawable.plus_icon), null, null, null);

        rvAccount = (RecyclerView) findViewById(R.id.rvAccount);
        llToReceive = (LinearLayout) findViewById(R.id.llToReceive);
        tvAddNewAccount = (TextView) findViewById(R.id.tvAddNewAccount);
        tvAddNewAccount.setOnClickListener(this);

        tvAddNewAccount.setCompoundDrawablePadding(10);

        tvAddNewAccount.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R
                .drawable.plus_icon), null, null, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvAddNewAccount:
                // Started without a result. The new account appears when onResume runs again and
                // finds "stripeUserId" set.
                startActivity(new Intent(this, StripeConnectWebview.class));
                break;

            case R.id.tvAddNewPaymentMethod:
                // Started for a result, so that onActivityResult can refresh the customer after a
                // card is added.
                startActivityForResult(new Intent(this, StripeAddPaymentMethodActivity.class),
                        REQUEST_CODE_ADD_NEW_PAYMENT);
                break;
            default:
                break;
        }
    }

    private void showSavedCardsLayout() {
        rvPaymentMethod.setVisibility(View.VISIBLE);
    }

    private void hideSavedCardsLayout() {
        rvPaymentMethod.setVisibility(View.GONE);
    }

    private void showAddedAccountLayout() {
        tvAddNewAccount.setVisibility(View.GONE);
        rvAccount.setVisibility(View.VISIBLE);
    }

    private void hideAddedAccountLayout() {
        tvAddNewAccount.setVisibility(View.VISIBLE);
        rvAccount.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        // Dismissing before super.onStop keeps the dialog from outliving the visible activity.
        dismissProgress();
        super.onStop();
    }

    private void setProgressDialog(int msgId) {
        // Always creates a new dialog and overwrites the field. dismissProgress can only close the
        // latest one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(msgId));
        progressDialog.setCanceledOnTouchOutside(false);
        if(!progressDialog.isShowing())
            progressDialog.show();
    }

    private void dismissProgress() {
        if(progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void setNewDefaultSource(final Source source) {
        setProgressDialog(R.string.updating_default_selection);
        CustomerSession.CustomerRetrievalListener listener =
                new CustomerSession.CustomerRetrievalListener() {
                    @Override
                    public void onCustomerRetrieved(@NonNull Customer customer) {
                        mCustomer = customer;
                        createListFromCustomerSources();
                        dismissProgress();
                    }

                    @Override
                    public void onError(int httpCode, @Nullable String errorMessage) {
                        Toast.makeText(StripePaymentMethodActivity.this,
                                "Error getting payment method", Toast.LENGTH_SHORT).show();
                        dismissProgress();
                    }
                };
        // The listener receives the updated customer, so no separate refetch is needed.
        CustomerSession.getInstance().setCustomerDefaultSource(this,
               source.getId(), source.getType(), listener);
    }

    @Override
    public void onSourceDelete(final Source source, final boolean isDefault) {
        WebService webService = new WebService(this);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.deleting);
        webService.setUrl("https://prod.carpool.example/PaymentService.svc/DetachSourceForStripeCustomer");
        webService.setHeader(getHeader());

        webService.JSONRequest(new ApiResponseInterface() {

            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, response);
                StatusResponse status = new Gson().fromJson(response, StatusResponse.class);
                // Only error code 1000 removes the row. For example, a response with code 1000
                // drops the source, while any other code leaves the list unchanged but still
                // redraws it.
                if(status.getErrorCode() == 1000 && sourceList != null) {
                    sourceList.remove(source);
                }
                // When the default source was deleted, the customer session is re-initialized and
                // sources are fetched again, because the customer's default has changed.
                if(isDefault)
                    createCustomerIfNotAvailable();
                setSavedCardsRecyclerData(sourceList);
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, getDeleteSourceRequestBody(source), WebService.JSON_OBJECT_REQUEST);
    }

    private HashMap<String, String> getHeader() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }

    /**
     * Body keys are "StripeCustomerId" from preferences and "StripeSourceId". A JSON or
     * null-pointer exception returns the object with whatever keys were already added.
     */
    private JSONObject getDeleteSourceRequestBody(Source source) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("StripeCustomerId",
                    (new SharedPreferenceManager(this)
                            .getStringValue("stripeCustomerId")));
            jsonObject.put("StripeSourceId",  source.getId());
            LogUtils.LOGD(TAG, jsonObject.toString());

        } catch (JSONException | NullPointerException ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add triggers the refresh. A cancelled add screen leaves the list as it
        // was.
        if(requestCode == REQUEST_CODE_ADD_NEW_PAYMENT && resultCode == RESULT_OK) {
            CustomerSession.CustomerRetrievalListener listener =
                    new CustomerSession.CustomerRetrievalListener() {
                        @Override
                        public void onCustomerRetrieved(@NonNull Customer customer) {
                            mCustomer = customer;
                            createListFromCustomerSources();
                            dismissProgress();
                        }

                        @Override
                        public void onError(int httpCode, @Nullable String errorMessage) {
                            Toast.makeText(StripePaymentMethodActivity.this,
                                    "Error getting payment method", Toast.LENGTH_SHORT).show();
                            dismissProgress();
                        }
                    };
            // updateCurrentCustomer fetches the customer from Stripe again instead of using a
            // cached copy, so the new source shows up.
            CustomerSession.getInstance().updateCurrentCustomer(listener);
        }
    }

    /**
     * Posts the stored account id and expects a JSON array of StripeAccountModel. A null parse
     * shows the add link, and an error passes null to setAccountRecyclerView, which also falls
     * back to the add link.
     */
    public void getAccountDetails() {
        WebService webService = new WebService(this);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.fetching_details);
        webService.setUrl("https://prod.carpool.example/PaymentService.svc/GetStripeAccountDetails");
        webService.setHeader(getHeader());

        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, "Response : " + response);

                StripeAccountModel[] accounts = new Gson().fromJson(response,
                        StripeAccountModel[].class);
                if(accounts != null) {
                    // Arrays.asList returns a fixed-size list backed by the array, so entries
                    // cannot be added or removed later.
                    stripeAccountModels = Arrays.asList(accounts);
                    setAccountRecyclerView(stripeAccountModels);
                } else {
                    hideAddedAccountLayout();
                }
            }

            @Override
            public void onError(VolleyError error) {
                setAccountRecyclerView(null);
            }
        }, getUserID(), WebService.JSON_ARRAY_REQUEST);
    }

    /**
     * Sends the "stripeUserId" preference under the key "StripeAccountId", the same value
     * StripeConnectWebview stored.
     */
    private JSONObject getUserID() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("StripeAccountId",
                    (new SharedPreferenceManager(this)
                            .getStringValue("stripeUserId")));
            LogUtils.LOGD(TAG, jsonObject.toString());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Sets the publishable key, then re-initializes the customer session only when a
     * "stripeCustomerId" is stored. With no stored id nothing else happens and the source list is
     * not refetched.
     */
    private void createCustomerIfNotAvailable() {
        String stripeCustomerId = new SharedPreferenceManager(this)
                .getStringValue("stripeCustomerId");

        PaymentConfiguration.init(getString(R.string.stripe_publish_key));

        // Re-initialize the customer session for an existing stripe customer
        if (!TextUtils.isEmpty(stripeCustomerId)) {
            CustomerSession.initCustomerSession(new M2SEphemeralKeyProvider(
                    this, new M2SEphemeralKeyProvider.ProgressListener() {
                @Override
                public void onStringResponse(String response) {
                    // A response starting with "Error: " is shown to the user. Any other response
                    // means the session is ready, so sources are fetched again.
                    if (response.startsWith("Error: ")) {
                        // Showing a dialog on a finishing or destroyed activity would fail,
                        // because its window is gone.
                        if (!isFinishing() && !isDestroyed()) {
                            new AlertDialog.Builder(StripePaymentMethodActivity.this)
                                    .setMessage(response)
                                    .show();
                        }
                    } else {
                        getCustomerSources();
                    }
                }
            }));
        }
    }
}
