/*
 * Lists the customer's saved routes, and leads to AddNewRouteActivity when there are none or when
 * the toolbar's plus icon is tapped. Each onResume rebuilds the toolbar and calls getUserRoutes,
 * which posts the stored customer id to getAddressInfoForCustomer. A non-empty reply sets the
 * "hasRoute" flag, is cached in SharedPreferenceManager under "routesModel" and is shown through a
 * new RoutesRecyclerViewAdapter. An empty reply sends the user straight to the add-route screen
 * and closes this one.
 */
package com.garmevel.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.garmevel.android.R;
import com.garmevel.android.adapters.RoutesRecyclerViewAdapter;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.RoutesDetailsModel;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.WebService;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RouteListActivity extends CommonActivity {

    private final String TAG = RouteListActivity.class.getName();
    private Toolbar toolbar;
    /**
     * Routes from the last server reply, null until the first reply arrives; getItems reads it
     * when the adapter is built.
     */
    private RoutesDetailsModel[] routesDetailsModelArray;
    private RecyclerView recyclerView;
    /**
     * Created in onCreate, before any request is made, since both getUserID and the response
     * handler use it.
     */
    private SharedPreferenceManager sharedPreferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_route_list);
        sharedPreferenceManager = new SharedPreferenceManager(this);
        initializeViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbar(R.string.my_routes, true, R.drawable.plus);
        getUserRoutes();
    }

    /**
     * This method is to set toolbar
     */
    public void setToolbar(@StringRes int title, boolean isBackEnabled, @DrawableRes int rightIcon) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setText(title);
            if (isBackEnabled) {
                toolbar.setNavigationIcon(R.drawable.ic_action_back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        onBackPressed();
                    }
                });
            } else {
                toolbar.setNavigationIcon(null);
            }
            ImageView ivRight = (ImageView) findViewById(R.id.ivRight);
            TextView tvRight = (TextView) findViewById(R.id.tvRight);
            RelativeLayout flChat = (RelativeLayout) findViewById(R.id.flChat);
            flChat.setVisibility(View.GONE);
            if (rightIcon > 0) {
                ivRight.setVisibility(View.VISIBLE);
                ivRight.setImageResource(rightIcon);
                ivRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick();
                    }
                });
            } else {
                ivRight.setVisibility(View.GONE);
            }
            tvRight.setVisibility(View.GONE);
        }
    }

    private void initializeViews(){
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    /**
     * This method is used to collect all routes
     * @return List<Object> return list of all routes
     */
    private List<Object> getItems() {
        List<Object> items = new ArrayList<>();
        if (routesDetailsModelArray != null && routesDetailsModelArray.length > 0) {
            items.addAll(Arrays.asList(routesDetailsModelArray));
        }
        return items;
    }

    /**
     * This method is used to handle action for add button click
     */
    public void onMenuItemClick() {
        // Also called when the server returns no routes. fromScreen is sent as the int 1, and
        // finish takes this list off the back stack, so Back from the add screen does not return
        // here.
        Intent intent = new Intent(RouteListActivity.this, AddNewRouteActivity.class);
        intent.putExtra("fromScreen", 1);
        startActivity(intent);
        finish();
    }

    /**
     * This method is used to get all the user routes
     */
    private void getUserRoutes() {
        WebService webService = new WebService(this);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.getting_route);
        webService.setUrl("https://api.rideshare.example/M2SAddressService.svc/getAddressInfoForCustomer");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, response);
                routesDetailsModelArray = new Gson().fromJson(response, RoutesDetailsModel[].class);
                // Gson returns null for an empty body, so the null check treats that case like an
                // empty array.
                if (routesDetailsModelArray != null && routesDetailsModelArray.length > 0) {
                    sharedPreferenceManager.setBooleanValue("hasRoute", true);
                    sharedPreferenceManager.putObject("routesModel", routesDetailsModelArray);
                    // The layout manager and a new adapter are set on every successful load, so
                    // each resume shows the routes just fetched.
                    recyclerView.setLayoutManager(new LinearLayoutManager(RouteListActivity.this));
                    RoutesRecyclerViewAdapter routesRecyclerViewAdapter = new RoutesRecyclerViewAdapter(RouteListActivity.this, getItems());
                    recyclerView.setAdapter(routesRecyclerViewAdapter);
                    routesRecyclerViewAdapter.notifyDataSetChanged();
                } else {
                    onMenuItemClick();
                }

            }

            @Override
            public void onError(VolleyError error) {
            }
        }, getUserID(), WebService.JSON_ARRAY_REQUEST);
    }

    private HashMap<String, String> getHeader() {
        HashMap<String, String> header = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/json; charset=utf-8");
        return header;
    }

    /**
     * Builds the request body for getUserRoutes, holding only CustomerId, and logs it; if the put
     * fails, the exception is printed and the object is returned as built so far.
     */
    private JSONObject getUserID() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("CustomerId", sharedPreferenceManager.getCustomerId());
            LogUtils.LOGD(TAG, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
