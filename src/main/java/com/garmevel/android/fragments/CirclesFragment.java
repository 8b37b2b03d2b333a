/*
 * Loads the user's circle and turns it into a sectioned list. onResume sets the toolbar, hides the
 * add-route prompt and fires two independent requests, one for the unread-message badge and one
 * through getCirclesDetails. That reply is stored in preferences, parsed into CirclesModel objects
 * and grouped by getItems into titles, strips and single rows. The result goes to a new
 * CirclesRecyclerViewAdapter together with this fragment, so the adapter can trigger a reload.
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
import com.garmevel.android.adapters.CirclesRecyclerViewAdapter;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.CirclesModel;
import com.garmevel.android.models.UnreadMessageCountResponseModel;
import com.garmevel.android.utilities.CommonUtils;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Circles tab: confirmed members, pending invitations and members on the user's routes who can
 * be invited. The whole answer is kept under "circlesModel", where the two member strips read it.
 */
public class CirclesFragment extends Fragment {

    private final String TAG = CirclesFragment.class.getName();
    /**
     * The host activity, kept from onCreateView; used for strings, preferences, requests and the
     * badge.
     */
    private Context mContext;
    private View rootView;
    private RecyclerView recyclerView;
    private TextView tvEmptyView;
    /**
     * Built once per view; supplies the customer id that is sent and keeps the stored circles
     * reply.
     */
    private SharedPreferenceManager sharedPreferenceManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // mContext and the preferences are set here, before onResume starts the requests that use
        // them.
        rootView = inflater.inflate(R.layout.fragment_circles, container, false);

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
        ((HomeScreenActivity) getActivity()).setToolbar(R.string.circles, false, -1, -1, this);
        ((HomeScreenActivity) getActivity()).hideAddRouteView();
        // Both requests run on every resume without waiting for each other, so their replies may
        // arrive in either order.
        getUnreadMessageCount();
        getCirclesDetails();
    }

    /**
     * Loads the circle again. The adapters call it after an invite, an accept or a decline.
     */
    public void getCirclesDetails() {
        // A fresh WebService per load; called from onResume and from the adapter.
        WebService webService = new WebService(mContext);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.getting_circles);
        webService.setUrl("https://api.carpool.example/M2SCirclesInfoService.svc/GetCirclesDetails");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, response);

                // Stored before the adapter is built: the member strips read it when bound.
                sharedPreferenceManager.setStringValue("circlesModel", response);
                // Each array element becomes one CirclesModel; a reply that is not an array makes
                // Gson throw here.
                CirclesModel[] circlesModels = new Gson().fromJson(response, CirclesModel[].class);

                List<Object> items = getItems(circlesModels);
                // Empty when no member has a status from 101 to 108, and then the empty text
                // shows.
                if (CommonUtils.isEmpty(items)) {
                    tvEmptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    tvEmptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // A new adapter replaces the old one on each load, so nothing from the
                    // previous list is kept.
                    recyclerView.setAdapter(new CirclesRecyclerViewAdapter(mContext, items, CirclesFragment.this));
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        }, getUserID(), 2);
    }

    /**
     * Each section is a title followed by its rows: the confirmed members as one strip (102), the
     * invitations one row each (103 to 108) under the meet-and-confirm title, and the members who
     * can be invited as one strip (101). Empty sections are left out, so a strip is never empty.
     */
    private List<Object> getItems(CirclesModel[] circlesModels) {
        // Within each group, members keep the order the server sent them in.
        List<CirclesModel> confirmedMembers = new ArrayList<>();
        List<CirclesModel> invitations = new ArrayList<>();
        List<CirclesModel> membersToAdd = new ArrayList<>();

        if (circlesModels != null) {
            for (CirclesModel circlesModel : circlesModels) {
                // Statuses outside 101 to 108 match no branch and are dropped.
                if (circlesModel.getStatus() == 102) {
                    confirmedMembers.add(circlesModel);
                } else if (circlesModel.getStatus() == 101) {
                    membersToAdd.add(circlesModel);
                } else if (circlesModel.getStatus() >= 103 && circlesModel.getStatus() <= 108) {
                    invitations.add(circlesModel);
                }
            }
        }

        List<Object> items = new ArrayList<>();
        if (!confirmedMembers.isEmpty()) {
            // The item's type alone tells rows apart: a String is a title, a List is a strip and a
            // single CirclesModel is an invitation. Example: two confirmed members and one
            // invitation give [title, list of 2, title, invitation].
            items.add(mContext.getString(R.string.confirmed_members));
            items.add(confirmedMembers);
        }
        if (!invitations.isEmpty()) {
            items.add(mContext.getString(R.string.meet_confirm));
            items.addAll(invitations);
        }
        if (!membersToAdd.isEmpty()) {
            items.add(mContext.getString(R.string.add_members));
            items.add(membersToAdd);
        }
        return items;
    }

    /**
     * Only updates the badge, and only when the host is HomeScreenActivity. No progress text is
     * set for this request.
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

                // The instanceof check keeps the cast from failing if the fragment sits in another
                // activity.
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
     * Returns the object even if put fails; the result is null only if creating it throws.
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
