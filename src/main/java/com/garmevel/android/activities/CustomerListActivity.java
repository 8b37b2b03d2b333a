/*
 * Fetches the user's conversation partners and shows them in a vertical RecyclerView or, when
 * there are none, an empty-state text. initializeViews binds the views once in onCreate.
 * getCustomerList runs on each resume: it posts the stored customer id through WebService, parses
 * the reply as a CustomerListResponseModel array and swaps in a new CustomerListAdapter. Both
 * views are toggled on every reply, so exactly one of them is visible afterwards.
 */
package com.garmevel.android.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garmevel.android.R;
import com.garmevel.android.adapters.CustomerListAdapter;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.CustomerListResponseModel;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.WebService;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The members the user exchanges messages with, each with the unread count. A row opens the
 * conversation (CustomerListAdapter starts CustomerMessageActivity).
 */
public class CustomerListActivity extends CommonActivity {

    /**
     * Log tag for the request body and the raw reply.
     */
    private final String TAG = getClass().getName();
    /**
     * Given a new adapter on every non-empty reply rather than an updated one.
     */
    private RecyclerView recyclerView;
    private TextView tvEmptyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_list);
        // Views are bound before onResume's first load, which uses them in its reply.
        initializeViews();
    }

    /**
     * Loaded on every resume, so the unread counts are current after reading a conversation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getCustomerList();
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setText(R.string.messages);
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            ImageView ivRight = (ImageView) findViewById(R.id.ivRight);
            ivRight.setVisibility(View.GONE);
            TextView tvRight = (TextView) findViewById(R.id.tvRight);
            tvRight.setVisibility(View.GONE);
        }
    }

    private void initializeViews() {
        setToolbar();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The RecyclerView lays out no rows until it has a layout manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        tvEmptyView = (TextView) findViewById(R.id.tvEmptyView);
    }

    /**
     * Each call builds its own WebService, so overlapping resumes send separate requests, and each
     * reply resets the list.
     */
    private void getCustomerList() {
        WebService webService = new WebService(this);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.getting_messages);
        webService.setUrl("https://prod.carpool.example/M2SEmailService.svc/GetCustomerList");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, response);
                // The reply must be a JSON array; each element becomes one row.
                CustomerListResponseModel[] customerListResponseModels = new Gson().fromJson(response, CustomerListResponseModel[].class);

                // The adapter needs a non-null array; an empty one shows the empty text instead.
                if (customerListResponseModels != null && customerListResponseModels.length > 0) {
                    tvEmptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setAdapter(new CustomerListAdapter(CustomerListActivity.this, customerListResponseModels));
                } else {
                    // An empty reply also hides a list left over from an earlier load.
                    tvEmptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        }, getUserID(), 2);
    }

    /**
     * Headers for a UTF-8 JSON request and reply.
     */
    private HashMap<String, String> getHeader() {
        HashMap<String, String> header = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/json; charset=utf-8");
        return header;
    }

    /**
     * The body holds only the stored customer id. If put fails, the empty object is still
     * returned.
     */
    private JSONObject getUserID() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("CustomerId", new SharedPreferenceManager(this).getCustomerId());
            LogUtils.LOGD(TAG, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
