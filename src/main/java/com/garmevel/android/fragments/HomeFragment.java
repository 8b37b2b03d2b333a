/*
 * Builds the home dashboard from one server reply and stores parts of it for other screens.
 * onResume sets the toolbar, requests the unread count and the dashboard, and shows the add-route
 * prompt when no route is recorded. getDashboardDetails parses the reply twice, stores both models
 * and the miles balance, then has getItems flatten the data into mixed rows for a new
 * HomeRecyclerViewAdapter. After a ride is cancelled, the adapter calls itemRemovedListener, which
 * simply runs the whole request again.
 */
package com.garmevel.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garmevel.android.R;
import com.garmevel.android.activities.HomeScreenActivity;
import com.garmevel.android.adapters.HomeRecyclerViewAdapter;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.DashboardModel;
import com.garmevel.android.models.MilesInfoModel;
import com.garmevel.android.models.UnreadMessageCountResponseModel;
import com.garmevel.android.utilities.CommonUtils;
import com.garmevel.android.utilities.DateUtil;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Home tab: upcoming rides, miles and savings, and members to invite, from GetDashboardDetails.
 * The answer is kept under "dashboardModel" (the upcoming-rides strip and UpcomingRidesActivity
 * read it there) and its miles under "milesInfoModel" (read by BuyMilesActivity).
 */
public class HomeFragment extends Fragment {

    private final String TAG = HomeFragment.class.getName();
    /**
     * Host activity from onCreateView; used for the requests, string lookups and the unread badge.
     */
    private Context mContext;
    private View rootView;
    private RecyclerView recyclerView;
    private TextView tvEmptyView;
    /**
     * Reads the customer id and the hasRoute flag, and keeps the stored dashboard data.
     */
    private SharedPreferenceManager sharedPreferenceManager;

    /**
     * Told by the upcoming-rides strip that the ride at position was cancelled.
     */
    public interface ItemRemovedListener {
        /**
         * The listener in HomeFragment ignores position and reloads everything.
         */
        void onItemRemoved(int position);
    }

    /**
     * mContext and the preferences are set here, before onResume starts any request that uses
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        mContext = getActivity();
        sharedPreferenceManager = new SharedPreferenceManager(mContext);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        tvEmptyView = (TextView) rootView.findViewById(R.id.tvEmptyView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeScreenActivity) getActivity()).setToolbar(R.string.home, false, -1, -1, this);
        // Both requests run on every resume without waiting for each other.
        getUnreadMessageCount();
        getDashboardDetails();
        // When hasRoute is true, this tab leaves the add-route view as it is.
        if (!sharedPreferenceManager.getBooleanValue("hasRoute"))
            ((HomeScreenActivity) getActivity()).showAddRouteView();
    }

    /**
     * The strip does not change its own list, so the whole dashboard is loaded again after a
     * cancel.
     */
    private ItemRemovedListener itemRemovedListener = new ItemRemovedListener() {
        @Override
        public void onItemRemoved(int position) {
            // Reloading also refreshes the miles card and both stored models.
            getDashboardDetails();
        }
    };

    /**
     * Each load uses a fresh WebService with its own progress text; the reply replaces the stored
     * models and the adapter.
     */
    private void getDashboardDetails() {
        WebService webService = new WebService(mContext);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.getting_dashboard);
        webService.setUrl("https://api.carpool.example/M2SDashboardService.svc/GetDashboardDetails");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, response);

                // Gson skips keys a model has no field for, which is how one reply can be read
                // into two models.
                DashboardModel dashboardModel = new Gson().fromJson(response, DashboardModel.class);
                // The miles figures sit beside the dashboard keys in the same answer.
                MilesInfoModel milesInfoModel = new Gson().fromJson(response, MilesInfoModel.class);
                // putObject keeps the parsed models, so readers see this reply's state until the
                // next load overwrites it.
                sharedPreferenceManager.putObject("dashboardModel", dashboardModel);
                sharedPreferenceManager.putObject("milesInfoModel", milesInfoModel);
                // The balance BuyMilesActivity adds bought miles to, kept as a string as
                // RidesFragment does.
                sharedPreferenceManager.setStringValue("availableMiles", String.valueOf(milesInfoModel.getAvailableMiles()));

                // Example: two upcoming rides, a miles card and three invitees give five items:
                // the first ride, the card and the three members.
                List<Object> items = getItems(dashboardModel);
                if (CommonUtils.isEmpty(items)) {
                    tvEmptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    tvEmptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The adapter is rebuilt, so the upcoming-rides strip reads the new
                    // "dashboardModel".
                    recyclerView.setAdapter(new HomeRecyclerViewAdapter(mContext, items, itemRemovedListener));
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        }, getDashboardRequestBody(), 1);
    }

    /**
     * One upcoming ride stands for the whole strip, which reads its rides from the stored
     * dashboard. The miles card follows, then one row per member to invite.
     */
    private List<Object> getItems(DashboardModel dashboardModel) {
        List<Object> items = new ArrayList<>();
        // A null dashboard yields an empty list, and the caller then shows the empty text.
        if (dashboardModel != null) {
            if (!CommonUtils.isEmpty(dashboardModel.getUpcomingRides())) {
                // The isEmpty check above ensures get(0) has an element.
                items.add(dashboardModel.getUpcomingRides().get(0));
            }
            if (dashboardModel.getDashboardMilesAndSavings() != null) {
                items.add(dashboardModel.getDashboardMilesAndSavings());
            }
            if (!CommonUtils.isEmpty(dashboardModel.getMembersToInvite())) {
                items.addAll(dashboardModel.getMembersToInvite());
            }
        }
        return items;
    }

    /**
     * Sends the id together with the device's current date and time, as DateUtil formats them.
     */
    private JSONObject getDashboardRequestBody() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("CustomerId", sharedPreferenceManager.getCustomerId());
            jsonObject.put("Date", DateUtil.getCurrentDate());
            jsonObject.put("CurrentTime", DateUtil.getCurrentTime());
            LogUtils.LOGD(TAG, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned even if a put fails, holding whatever was added before the failure.
        return jsonObject;
    }

    /**
     * Updates the badge only; unlike the dashboard request, no progress text is set.
     */
    private void getUnreadMessageCount() {
        WebService webService = new WebService(mContext);
        webService.setShowErrMsg(true);
        webService.setUrl("https://api.rideshare.example/M2SEmailService.svc/GetNumberOfUnreadEmails");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                UnreadMessageCountResponseModel unreadMessageCountResponseModel = new Gson().fromJson(response, UnreadMessageCountResponseModel.class);

                // Checked so the cast cannot fail when the fragment is hosted in another activity.
                if (mContext instanceof HomeScreenActivity) {
                    ((HomeScreenActivity) mContext).setUnreadMessageCount(unreadMessageCountResponseModel.getTotalUnreadMessageCount());
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        }, getUserID(), 1);
    }

    /**
     * An id-only body; unlike getDashboardRequestBody, it is not logged.
     */
    private JSONObject getUserID() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("CustomerId", sharedPreferenceManager.getCustomerId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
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
}
