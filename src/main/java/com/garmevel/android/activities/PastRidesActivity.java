/*
 * Shows the signed-in customer's past rides in a paged vertical list, fetched from the
 * GetPastRides endpoint ten records at a time. onCreate lays out the views and asks for the first
 * page through getPastRides, which shows a progress dialog, fills pastRideList and switches
 * between the list and the empty-view text. When the adapter asks for more, loadMore appends a
 * null placeholder, advances currentPage and calls onLoadMore. The callbacks of onLoadMore remove
 * that placeholder, then either append the next page or step the page number back. Both request
 * paths send the same JSON body built by getPastRideRequestJson.
 */
package com.garmevel.android.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.garmevel.android.R;
import com.garmevel.android.adapters.PastRidesAdapter;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.interfaces.OnLoadMoreListener;
import com.garmevel.android.models.PastRidesModel;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.WebService;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class PastRidesActivity extends CommonActivity {
    private final String TAG = getClass().getName();
    private RecyclerView rvPastRides;
    private TextView emptyView;
    /**
     * Rides loaded so far, in the order the server returned them; while a further page is in
     * flight, its last entry is a null placeholder.
     */
    private ArrayList<PastRidesModel> pastRideList;
    private PastRidesAdapter pastRidesAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * 1-based page number sent as PageNumber. It starts on the first page and moves back only when
     * a further page fails to load.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Fabric.with(this, new Crashlytics());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_rides);
        initViews();
        pastRideList = new ArrayList<>();
        // The first request always uses page 1, the initial value of currentPage.
        getPastRides(currentPage);
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            TextView tv = (TextView) findViewById(R.id.tvTitle);
            tv.setText(R.string.past_rides);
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

    private void initViews() {
        setToolbar();
        setupRecyclerView();
        emptyView = (TextView) findViewById(R.id.emptyView);
    }

    private void setupRecyclerView() {
        rvPastRides = (RecyclerView) findViewById(R.id.rvPastRides);
        rvPastRides.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(PastRidesActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvPastRides.setLayoutManager(linearLayoutManager);
        setAdapterToRecyclerView();

    }

    private void setAdapterToRecyclerView() {
        pastRidesAdapter = new PastRidesAdapter(PastRidesActivity.this, pastRideList);
        // The adapter calls this when it wants the next page; the work is posted to rvPastRides so
        // it runs on a later pass of the UI thread's message queue instead of inside the adapter's
        // own callback, where changing the item list can disturb RecyclerView's layout.
        pastRidesAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                rvPastRides.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMore();
                    }
                });

            }
        });
        rvPastRides.setAdapter(pastRidesAdapter);
    }


    private void loadMore() {
        if (pastRidesAdapter != null) {
            // The null entry stands for the pending page; its index is size - 1, for example 10
            // when ten rides are already loaded.
            pastRideList.add(null);
            pastRidesAdapter.notifyItemInserted(pastRideList.size() - 1);
        }
        //Load more data for reyclerview
        // currentPage was incremented before use, so after the first page this asks for page 2.
        onLoadMore(++currentPage);
    }

    /**
     * Both requests declare JSON for the body they send and the reply they accept.
     */
    private HashMap<String, String> getHeader() {
        HashMap<String, String> header = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/json; charset=utf-8");
        return header;
    }

    /**
     * Fetches a further page without a progress dialog; both callbacks assume loadMore has just
     * appended the null placeholder as the last entry, and remove it first.
     */
    public void onLoadMore(int pageNo) {
        WebService webService = new WebService(this);
        webService.setShowErrMsg(true);
        webService.setUrl("https://api.rideshare.example/M2SMilesExchangeService.svc/GetPastRides");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String res) {
                pastRideList.remove(pastRideList.size() - 1);
                PastRidesModel[] response = new Gson().fromJson(res, PastRidesModel[].class);
                if (response.length > 0) {
                    // A short page ends paging, since each request asks for 10 records: a reply of
                    // 4 rides is appended and further loading is switched off, and an empty reply
                    // switches it off with nothing added.
                    if (response.length < 10) {
                        pastRidesAdapter.setMoreDataAvailable(false);
                        Toast.makeText(PastRidesActivity.this, "No More Data Available", Toast.LENGTH_LONG).show();
                    }
                    pastRideList.addAll(Arrays.asList(response));
                } else {
                    pastRidesAdapter.setMoreDataAvailable(false);
                    Toast.makeText(PastRidesActivity.this, "No More Data Available", Toast.LENGTH_LONG).show();
                }
                // A single adapter notification covers both the placeholder removal and any
                // appended rides.
                pastRidesAdapter.notifyDataChanged();
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Drops the placeholder, and the same page is asked for next time.
                pastRideList.remove(pastRideList.size() - 1);
                // After removal, the placeholder's old index equals the new size: ten rides plus a
                // placeholder at index 10 leave size 10, so item 10 is reported removed.
                pastRidesAdapter.notifyItemRemoved(pastRideList.size());
                currentPage--;
            }
        }, getPastRideRequestJson(pageNo), WebService.JSON_ARRAY_REQUEST);
    }

    /**
     * Loads the first page behind a progress dialog; on error only the stack trace is printed and
     * nothing on screen changes.
     */
    public void getPastRides(int pageNo) {
        WebService webService = new WebService(this);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.please_wait);
        webService.setUrl("https://api.rideshare.example/M2SMilesExchangeService.svc/GetPastRides");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String res) {
                final PastRidesModel[] response = new Gson().fromJson(res, PastRidesModel[].class);
                if (response.length > 0) {
                    pastRideList.addAll(Arrays.asList(response));
                    emptyView.setVisibility(View.GONE);
                    rvPastRides.setVisibility(View.VISIBLE);
                    // A new adapter, with its own load-more listener, is built around the
                    // now-filled list and replaces the one set up in setupRecyclerView.
                    setAdapterToRecyclerView();
                } else {
                    // An empty first page hides the list and shows the empty-view text instead.
                    emptyView.setVisibility(View.VISIBLE);
                    rvPastRides.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
        }, getPastRideRequestJson(pageNo), WebService.JSON_ARRAY_REQUEST);
    }
    /**
     * Request body shared by first and further pages: the stored CustomerId, a page size of 10 and
     * the 1-based page number; if a put fails, the exception is printed and the object is returned
     * as built so far.
     */
    private JSONObject getPastRideRequestJson(int pageNo) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(this);
            jsonObject.put("CustomerId", sharedPreferenceManager.getCustomerId());
            jsonObject.put("NumberOfRecords", 10);//Set Number of records
            jsonObject.put("PageNumber", pageNo);//Set page No
            LogUtils.LOGD(TAG, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
