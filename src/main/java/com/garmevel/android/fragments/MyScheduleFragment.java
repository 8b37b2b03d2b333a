/*
 * Shows the signed-in customer's ride schedule for one chosen route and lets them switch routes or
 * open the schedule editor. On each resume it reads the cached route array from shared
 * preferences. If the "hasRoute" flag is set but nothing is cached, it first fetches the routes
 * from the server and caches them, then follows the same sequence as the cached case: build
 * parallel name and id lists, bind views, pick the selected route, and request thirty days of
 * schedule for it. The selected address id is kept both in a field and in preferences, and the
 * parsed schedule is kept for handing to the editor. Without the flag the host activity shows its
 * add-route view instead.
 */
package com.garmevel.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garmevel.android.R;
import com.garmevel.android.activities.CreateScheduleActivity;
import com.garmevel.android.activities.HomeScreenActivity;
import com.garmevel.android.adapters.MyScheduleAdapter;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.GetScheduleModel;
import com.garmevel.android.models.MyScheduleModel;
import com.garmevel.android.models.RoutesDetailsModel;
import com.garmevel.android.utilities.CommonUtils;
import com.garmevel.android.utilities.DateUtil;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyScheduleFragment extends Fragment implements View.OnClickListener {

    /**
     * Serves both as the log tag and as the "fromScreen" extra passed to CreateScheduleActivity.
     */
    public static final String TAG = "com.garmevel.android.fragments.MyScheduleFragment";
    private SharedPreferenceManager sharedPreferenceManager;

    private PopupWindow popupWindow;
    /**
     * Parallel to routeListAddressId: the nickname at index i belongs to the address id at index
     * i. setupRoutePopData rebuilds both together, and the popup's click position indexes into
     * both.
     */
    private ArrayList<String> routeList;
    private ArrayList<Long> routeListAddressId;
    private TextView tvRouteName;
    private TextView tvEmptyView;
    private RecyclerView recyclerView;
    private View rootView;
    /**
     * Last parsed schedule response. It is null until the first response arrives and is handed
     * as-is to the editor by onMenuItemClick.
     */
    private GetScheduleModel scheduleModel;
    private TextView tvSwipeText;
    private RelativeLayout rlSelectRoute;
    /**
     * Address id of the route whose schedule is shown, mirrored in preferences under
     * "selectedAddressId". It is sent as AddressId in the schedule request, and 0 means no route.
     */
    public long selectedAddressId;
    private Context mContext;

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        this.mContext = context;

        // Created here because onResume reads preferences before any view exists;
        // setupRoutePopData also recreates it if it is still null.
        sharedPreferenceManager = new SharedPreferenceManager(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_my_schedule, container, false);
        return rootView;
    }

    /**
     * Must run after onCreateView has set rootView, and before setRouteName or the schedule
     * response touch these fields. Every resume path that has routes calls it, so the listeners
     * are reattached each time.
     */
    private void initializeViews() {

        rlSelectRoute = (RelativeLayout) rootView.findViewById(R.id.rlSelectRoute);
        rlSelectRoute.setOnClickListener(this);

        tvRouteName = (TextView) rootView.findViewById(R.id.tvRouteName);

        tvEmptyView = (TextView) rootView.findViewById(R.id.tvEmptyView);

        // Tapping the empty-schedule message opens the schedule editor.
        tvEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onMenuItemClick();
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        tvSwipeText = (TextView) rootView.findViewById(R.id.tvSwipeText);
    }


    /**
     * Requires setupRoutePopData to have filled the parallel lists first. Example: a saved id of
     * 42 with ids [17, 42] gives position 1 and the second nickname. A saved id of 99 or 0 falls
     * back to 17 at position 0 and writes 17 back to preferences.
     */
    private void setRouteName() {

        int position = 0;

        selectedAddressId = sharedPreferenceManager.getLongValue("selectedAddressId");

        if (selectedAddressId > 0 && routeListAddressId.contains(selectedAddressId)) {

            position = routeListAddressId.indexOf(selectedAddressId);

        } else {

            // Fall back to the first route and remember it
            selectedAddressId = !CommonUtils.isEmpty(routeListAddressId) ? routeListAddressId.get(0) : 0;

            // With no routes this stores 0, which the check above treats as unset on the next
            // call.
            sharedPreferenceManager.setLongValue("selectedAddressId", selectedAddressId);
        }

        // The label uses the position found above and is skipped entirely when there are no route
        // names.
        if (!CommonUtils.isEmpty(routeList))
            tvRouteName.setText(String.format(getString(R.string.selected_route_name), routeList.get(position)));
    }

    /**
     * Opens CreateScheduleActivity with this fragment's TAG and the last parsed schedule, which is
     * null if no schedule has loaded yet.
     */
    public void onMenuItemClick() {

        Intent toCreateSchedule = new Intent(this.mContext, CreateScheduleActivity.class);

        Bundle bundle = new Bundle();

        bundle.putString("fromScreen", MyScheduleFragment.TAG);

        bundle.putSerializable("scheduleData", scheduleModel);

        toCreateSchedule.putExtras(bundle);

        startActivity(toCreateSchedule);
    }

    /**
     * Runs on every return to the screen, so the schedule is fetched again each time. If the flag
     * is unset, the toolbar gets -1 instead of the plus icon and the add-route view is shown.
     */
    @Override
    public void onResume() {

        super.onResume();

        RoutesDetailsModel[] routesList = sharedPreferenceManager.getObject("routesModel", RoutesDetailsModel[].class);

        if (sharedPreferenceManager.getBooleanValue("hasRoute")) {

            if (routesList == null || routesList.length < 1) {

                // The routes response repeats the setup sequence of the branch below once the
                // routes are cached.
                getUserRoutes();

            } else {
                ((HomeScreenActivity) getActivity()).setToolbar(R.string.my_schedule, false, R.drawable.plus, -1, this);

                setupRoutePopData();

                initializeViews();

                // Hidden up front; the schedule response decides whether it is shown again.
                tvEmptyView.setVisibility(View.GONE);

                setRouteName();

                getMySchedule();
            }

        } else {

            ((HomeScreenActivity) getActivity()).setToolbar(R.string.my_schedule, false, -1, -1, this);

            ((HomeScreenActivity) mContext).showAddRouteView();
        }
    }

    /**
     * Installs a fresh layout manager and adapter on every schedule response, so the list shows
     * only the latest fetch.
     */
    private void setupRecyclerView(List<MyScheduleModel> mySchedule) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        MyScheduleAdapter adapter = new MyScheduleAdapter(mContext, mySchedule);

        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    /**
     * The parameter only fills the adapter, while a selection reads the routeList and
     * routeListAddressId fields by position. These line up because onClick passes the list that
     * setupRoutePopData has just stored in the field.
     */
    private void showPopUp(List routeList) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.select_commute_pop_up_menu, (ViewGroup) rootView.findViewById(R.id.popupWindow));

        popupWindow = getPopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);

        ListView lvRoute = (ListView) layout.findViewById(R.id.lvCommuteType);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, routeList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                TextView text = (TextView) view;

                // Recolours each row's text, which is the whole view in simple_list_item_1.
                text.setTextColor(getResources().getColor(R.color.text_color_primary_grayish));

                return view;
            }};

        lvRoute.setAdapter(arrayAdapter);

        lvRoute.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                tvRouteName.setText(String.format(getString(R.string.selected_route_name), MyScheduleFragment.this.routeList.get(pos).toString()));

                // A refetch happens only when a different route is picked; picking the current one
                // just updates the label and closes the popup.
                if (selectedAddressId != routeListAddressId.get(pos)) {

                    selectedAddressId = routeListAddressId.get(pos);

                    sharedPreferenceManager.setLongValue("selectedAddressId",
                                                                                    selectedAddressId);

                    getMySchedule();
                }

                dismissPopupWindow();
            }
        });

        ImageButton btnCancel = (ImageButton) layout.findViewById(R.id.btnCancel);

        // Cancel is handled by this fragment's onClick, through the btnCancel case.
        btnCancel.setOnClickListener(this);

    }

    /**
     * The checks make this a no-op when no popup was ever created or it is already closed, so
     * every onClick case can call it.
     */
    private void dismissPopupWindow() {

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btnCancel:

                dismissPopupWindow();
                break;

            case R.id.rlSelectRoute:

                // The list is rebuilt from preferences on each tap, so the popup reflects the
                // latest cached routes.
                showPopUp(setupRoutePopData());
                break;

            default:

                dismissPopupWindow();
        }
    }

    /**
     * Always replaces both list fields with new objects and returns the new name list. With a
     * missing or empty cache, both lists end up empty.
     */
    private List setupRoutePopData() {

        routeList = new ArrayList<>();

        routeListAddressId = new ArrayList<>();

        if(sharedPreferenceManager == null)
            sharedPreferenceManager = new SharedPreferenceManager(mContext);

        RoutesDetailsModel[] routesList = sharedPreferenceManager.getObject("routesModel", RoutesDetailsModel[].class);

        if (routesList != null && routesList.length > 0) {

            for (RoutesDetailsModel aRoutesList : routesList) {
                routeList.add(aRoutesList.getCommuteNickName());
                // Ids are boxed as Long, so contains and indexOf with the long field compare by
                // value after autoboxing.
                routeListAddressId.add(Long.valueOf(aRoutesList.getAddressId()));
            }
        }

        return routeList;
    }

    /**
     * Posts the customer, the selected route, the current date and a 30-day window, showing a
     * progress dialog while it waits, then redraws the list from the reply.
     */
    private void getMySchedule() {

        WebService webService = new WebService(mContext);

        webService.setShowErrMsg(true);

        webService.setProgressDialog(R.string.getting_your_schedule);

        webService.setUrl("https://api.rideshare.example/M2SScheduleService.svc/GetScheduleData");

        webService.setHeader(getHeader());

        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {

                LogUtils.LOGD(TAG, response);

                // The screen may have been left before the answer came.
                if (getActivity() == null)
                    return;

                Gson gson = new Gson();

                // Kept in the field for the editor even when it holds no schedule entries.
                scheduleModel = gson.fromJson(response, GetScheduleModel.class);

                List<MyScheduleModel> mySchedule = scheduleModel.getMyScheduleModels();

                // An empty or missing list shows the HTML "no schedule" text and hides the list
                // and the swipe hint; otherwise the reverse.
                if (CommonUtils.isEmpty(scheduleModel.getMyScheduleModels())) {

                    tvEmptyView.setVisibility(View.VISIBLE);
                    tvEmptyView.setText(Html.fromHtml(getString(R.string.no_schedule)));
                    recyclerView.setVisibility(View.GONE);
                    tvSwipeText.setVisibility(View.GONE);

                } else {
                    tvEmptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    tvSwipeText.setVisibility(View.VISIBLE);
                    setupRecyclerView(mySchedule);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, getRequestBody(), WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * Both requests send these same JSON Accept and Content-Type headers.
     */
    private HashMap<String, String> getHeader() {

        HashMap<String, String> headers = new HashMap<>();

        headers.put("Accept", "application/json");

        headers.put("Content-Type", "application/json; charset=utf-8");

        return headers;
    }

    /**
     * Reads selectedAddressId at call time, so setRouteName or a popup pick must set it first. If
     * a put throws, the exception is printed and the object is returned with only the fields set
     * so far.
     */
    private JSONObject getRequestBody() {
        JSONObject scheduleData = null;

        try {

            scheduleData = new JSONObject();

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(mContext);

            scheduleData.put("CustomerId", sharedPreferenceManager.getCustomerId());

            scheduleData.put("AddressId", selectedAddressId);

            scheduleData.put("Date", DateUtil.getCurrentDate());

            scheduleData.put("NumberOfDays", 30);

            LogUtils.LOGD(TAG, scheduleData.toString());

        } catch (JSONException | NullPointerException e) {

            e.printStackTrace();
        }

        return scheduleData;
    }

    /**
     * Also stores the popup in the field so dismissPopupWindow can close it later.
     */
    public PopupWindow getPopupWindow(View view, int width, int height) {

        popupWindow = new PopupWindow(view, width, height);

        return popupWindow;
    }

    /**
     * Fetches the customer's routes as a JSON array. On a non-empty answer it sets hasRoute and
     * caches the array under "routesModel", so the next resume takes the cached branch without a
     * request.
     */
    private void getUserRoutes() {

        WebService webService = new WebService(mContext);

        webService.setShowErrMsg(true);

        webService.setUrl("https://api.rideshare.example/M2SAddressService.svc/getAddressInfoForCustomer");

        webService.setHeader(getHeader());

        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {

                LogUtils.LOGD(TAG, response);

                // The screen may have been left before the answer came.
                if (getActivity() == null)
                    return;

                Gson gson = new Gson();

                RoutesDetailsModel[] routesList = gson.fromJson(response, RoutesDetailsModel[].class);

                // A null or empty answer gets the same toolbar and add-route view as an unset flag
                // in onResume.
                if (routesList != null && routesList.length > 0) {

                    ((HomeScreenActivity) getActivity()).setToolbar(R.string.my_schedule, false, R.drawable.plus, -1, MyScheduleFragment.this);

                    sharedPreferenceManager.setBooleanValue("hasRoute", true);

                    sharedPreferenceManager.putObject("routesModel", routesList);

                    setupRoutePopData();

                    initializeViews();

                    setRouteName();

                    getMySchedule();

                } else {

                    ((HomeScreenActivity) getActivity()).setToolbar(R.string.my_schedule, false, -1, -1, MyScheduleFragment.this);

                    if (mContext != null)
                        ((HomeScreenActivity) mContext).showAddRouteView();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, getUserID(), WebService.JSON_ARRAY_REQUEST);
    }

    /**
     * Request body holding only CustomerId. Any exception is printed, and the object is returned
     * as far as it was filled.
     */
    private JSONObject getUserID() {
        JSONObject customer = null;

        try {

            customer = new JSONObject();

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(mContext);

            customer.put("CustomerId", sharedPreferenceManager.getCustomerId());

            LogUtils.LOGD(TAG, customer.toString());

        } catch (Exception e) {

            e.printStackTrace();
        }

        return customer;
    }
}
