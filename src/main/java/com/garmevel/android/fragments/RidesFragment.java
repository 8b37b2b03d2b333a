/*
 * Shows the shared rides available on the user's selected commute route and lets the user switch
 * routes. onResume picks the path. If routes are cached in preferences, it builds the route lists,
 * wires the views, may refresh the account status, and then either replays a stored share-ride
 * request or loads the schedule. If no routes are cached, it fetches them first and then runs the
 * same route setup and schedule load. The schedule response is flattened into one mixed list of
 * dates, type markers and schedule objects for the adapter. Picking a route in the popup saves its
 * address id in preferences and reloads.
 */
package com.garmevel.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garmevel.android.R;
import com.garmevel.android.activities.HomeScreenActivity;
import com.garmevel.android.adapters.ScheduleRidesRecyclerViewAdapter;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.MyScheduleModel;
import com.garmevel.android.models.PendingShareRideRequest;
import com.garmevel.android.models.RazorPayAccountDetailsModel;
import com.garmevel.android.models.RoutesDetailsModel;
import com.garmevel.android.models.ShareRideJsonRequestModel;
import com.garmevel.android.models.SharedScheduleCustomerModel;
import com.garmevel.android.models.StatusResponse;
import com.garmevel.android.models.UnreadMessageCountResponseModel;
import com.garmevel.android.utilities.CommonUtils;
import com.garmevel.android.utilities.DateUtil;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.WebService;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RidesFragment extends Fragment implements View.OnClickListener {

    /**
     * Sent as NumberOfDays in every schedule request, so each load covers 30 days from the current
     * date.
     */
    private final int NUMBER_OF_DAYS = 30;
    private final String TAG = RidesFragment.class.getName();
    private SharedPreferenceManager sharedPreferenceManager;
    private View rootView;
    private Context mContext;
    private RecyclerView recyclerView;
    private TextView tvEmptyView;
    private RelativeLayout rlSelectRoute;
    /**
     * Address id of the route being shown, kept in step with the "selectedAddressId" preference;
     * it becomes 0 when there are no routes.
     */
    public long selectedAddressId;
    private TextView tvRouteName;

    /**
     * Parallel lists filled by setupRoutePopData: index i holds the nickname and the address id (a
     * Long) of the same route, so a popup position or an indexOf result can be used in both.
     */
    private ArrayList routeList;
    private ArrayList routeListAddressId;
    private PopupWindow popupWindow;
    /**
     * Distance taken from the last parsed schedule response and passed to each new adapter.
     */
    private int routeDistance;
    private ScheduleRidesRecyclerViewAdapter scheduleRidesRecyclerViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and sets up context and preferences here; views are wired later
        // in initializeViews, once the route lists exist.
        rootView = inflater.inflate(R.layout.fragment_schedule, container, false);

        mContext = getActivity();
        sharedPreferenceManager = new SharedPreferenceManager(mContext);


        return rootView;
    }

    /**
     * Must run after setupRoutePopData, because it reads routeListAddressId. It restores the saved
     * route if that id is still among the routes; otherwise it falls back to the first route's id,
     * or 0 when the list is empty, and saves that. Example: saved 42 with routes [7, 9] gives
     * index 0, and 7 is saved.
     */
    private void initializeViews() {
        rlSelectRoute = (RelativeLayout) rootView.findViewById(R.id.rlSelectRoute);
        rlSelectRoute.setOnClickListener(this);
        tvEmptyView = (TextView) rootView.findViewById(R.id.tvEmptyView);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        tvRouteName = (TextView) rootView.findViewById(R.id.tvRouteName);

        selectedAddressId = sharedPreferenceManager.getLongValue("selectedAddressId");
        int index = 0;
        // The long is boxed to Long, so contains and indexOf match the Long values stored by
        // setupRoutePopData.
        if (selectedAddressId > 0 && routeListAddressId.contains(selectedAddressId)) {
            index = routeListAddressId.indexOf(selectedAddressId);
        } else {
            selectedAddressId = !CommonUtils.isEmpty(routeListAddressId) ? (long) routeListAddressId.get(0) : 0;
            sharedPreferenceManager.setLongValue("selectedAddressId", selectedAddressId);
        }
        // Uses the same index as the id, so the label matches the selected route.
        if (!CommonUtils.isEmpty(routeList))
            tvRouteName.setText(String.format(mContext.getString(R.string.selected_route_name), routeList.get(index).toString()));
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeScreenActivity) getActivity()).setToolbar(R.string.share_rides, false, -1, -1, this);
        getUnreadMessageCount();
        // Route data cached as JSON under "routesModel" by getUserRoutes.
        RoutesDetailsModel[] routesDetailsModel = sharedPreferenceManager.getObject("routesModel", RoutesDetailsModel[].class);

        if (sharedPreferenceManager.getBooleanValue("hasRoute")) {
            // Cached flag says routes exist but the cached array is missing or empty, so routes
            // are fetched again and getUserRoutes continues the setup.
            if (routesDetailsModel == null || routesDetailsModel.length < 1) {
                getUserRoutes();
            } else {
                // Order matters: the lists must exist before initializeViews resolves the selected
                // route.
                setupRoutePopData();
                initializeViews();

                // Process-wide holder of the last share-ride attempt, filled by shareRideAPICall.
                PendingShareRideRequest pendingShareRideRequest = PendingShareRideRequest.getInstance();

                /*if account status needs to be fetched*/
                if (!sharedPreferenceManager.isUSANumber()) {

                    // With a bank account set up, a pending request is kept for the check below.
                    if (sharedPreferenceManager.getBooleanValue("hasSetupBankAccount")) {
                        // Runs in the background; this method does not wait for the stored status
                        // before continuing below.
                        getAccountInfo();
                    } else {
                        pendingShareRideRequest.setAllToNull();
                    }
                }

                // The flag is cleared before the replay, so a later resume does not send the same
                // request again. The replayed call reloads the schedule itself on success, which
                // is why getSchedule runs only in the else branch.
                if (pendingShareRideRequest.isPendingExecution()) {

                    pendingShareRideRequest.setPendingExecution(false);
                    shareRideAPICall(
                            pendingShareRideRequest.getMyScheduleModel(),
                            pendingShareRideRequest.getSharedCustomerDetails(),
                            pendingShareRideRequest.getIvProfilePic(),
                            pendingShareRideRequest.isOverride(),
                            pendingShareRideRequest.getDate()
                    );
                } else
                    getSchedule();
            }
        } else
            ((HomeScreenActivity) mContext).showAddRouteView();
    }


    /**
     * Posts the customer id and passes the unread count to the hosting activity. The activity cast
     * is guarded because the callback may run while the context is another type. Errors are left
     * to WebService, and onError here does nothing.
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

                if (mContext instanceof HomeScreenActivity) {
                    ((HomeScreenActivity) mContext).setUnreadMessageCount(unreadMessageCountResponseModel.getTotalUnreadMessageCount());
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        }, getUserID(), WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * Builds a new adapter on each load with the latest routeDistance and the rideShared callback,
     * so a share from a row reloads this list.
     */
    private void setupRecyclerView(List<Object> mainModel) {

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        scheduleRidesRecyclerViewAdapter = new ScheduleRidesRecyclerViewAdapter(getActivity(), mainModel, routeDistance, rideShared);
        recyclerView.setAdapter(scheduleRidesRecyclerViewAdapter);
    }

    /**
     * Flattens the response into the list the adapter reads: each date appears once, followed for
     * each detail with shared customers by its type marker (0 or 1) and the enclosing Schedules
     * object. Example: a date D with a type 0 detail and a type 1 detail, both with customers,
     * gives [D, 0, S, 1, S]. An empty response gives an empty list.
     */
    private List<Object> getScheduleListFromResponse(String response) {
        List<Object> finalList = new ArrayList();
        if (!TextUtils.isEmpty(response)) {
            SharedScheduleCustomerModel sharedScheduleCustomerModel = new Gson().fromJson(response, SharedScheduleCustomerModel.class);
            // Side effects: the available miles are saved to preferences, and routeDistance is
            // updated before the adapter is built.
            new SharedPreferenceManager(mContext).setStringValue("availableMiles", String.valueOf(sharedScheduleCustomerModel.getAvailableMiles()));
            routeDistance = sharedScheduleCustomerModel.getDistance();

            List<SharedScheduleCustomerModel.Schedules> schedulesList = sharedScheduleCustomerModel.getSchedules();

            if (schedulesList != null) {

                for (SharedScheduleCustomerModel.Schedules schedulesModel : schedulesList) {

                    List<SharedScheduleCustomerModel.Schedules.ScheduleDetails> scheduleDetailsList = schedulesModel.getScheduleDetails();

                    if (scheduleDetailsList != null) {

                        for (SharedScheduleCustomerModel.Schedules.ScheduleDetails scheduleDetailsModel : scheduleDetailsList) {
                            List<SharedScheduleCustomerModel.Schedules.ScheduleDetails.SharedCustomerDetails> customerDetailsList = scheduleDetailsModel.getSharedCustomerDetails();

                            // Details with a null or empty customer list add nothing, not even
                            // their date.
                            if (customerDetailsList != null && !customerDetailsList.isEmpty()) {

                                // The date is added before the type check, so a detail whose type
                                // is neither 0 nor 1 leaves a date with no entry under it.
                                if (!finalList.contains(schedulesModel.getScheduleDate()))
                                    finalList.add(schedulesModel.getScheduleDate());

                                // the schedule type marker precedes each schedule entry
                                if (scheduleDetailsModel.getScheduleType() == 0) {
                                    finalList.add(0);
                                    finalList.add(schedulesModel);
                                } else if (scheduleDetailsModel.getScheduleType() == 1) {
                                    finalList.add(1);
                                    finalList.add(schedulesModel);
                                }
                            }
                        }
                    }
                }
            }
        }
        return finalList;
    }


    @Override
    public void onClick(View view) {
        // Also receives toolbar clicks, since onResume passes this to setToolbar; ids other than
        // these two are ignored.
        switch (view.getId()) {

            case R.id.rlSelectRoute:

                showRoutePopUp();

                break;

            case R.id.btnCancel:
                dismissPopupWindow();
                break;
        }
    }

    /**
     * Opens a full-screen popup listing the route nicknames. Choosing a different route updates
     * the label, the id and the preference, then reloads the schedule. Choosing the current route
     * only closes the popup. The cancel button is sent back to onClick.
     */
    private void showRoutePopUp() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup container = (ViewGroup) getView().findViewById(R.id.popupWindow);

        View popUpView = inflater.inflate(R.layout.select_commute_pop_up_menu, container);
        popupWindow = ((HomeScreenActivity) mContext).getPopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(popUpView, Gravity.CENTER, 0, 0);

        ListView lvCommuteType = (ListView) popUpView.findViewById(R.id.lvCommuteType);
        ArrayAdapter routeAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, routeList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTextColor(mContext.getResources().getColor(R.color.text_color_primary_grayish));
                return view;
            }
        };
        lvCommuteType.setAdapter(routeAdapter);
        lvCommuteType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes both parallel lists, so the chosen nickname and its address
                // id stay paired.
                if (selectedAddressId != ((long) routeListAddressId.get(position))) {
                    tvRouteName.setText(String.format(mContext.getString(R.string.selected_route_name), routeList.get(position).toString()));
                    selectedAddressId = (long) routeListAddressId.get(position);
                    sharedPreferenceManager.setLongValue("selectedAddressId", selectedAddressId);
                    getSchedule();
                }
                dismissPopupWindow();
            }
        });
        ImageButton btnCancel = (ImageButton) popUpView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
    }

    /**
     * The popup exists only after showRoutePopUp has run once, hence the null check.
     */
    private void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Callback given to the adapter so it can ask this fragment to reload after a ride is shared.
     */
    public interface RideShared {
        void onRideShared();
    }

    /**
     * Rebuilds both lists from the cached routes each time, leaving them empty when nothing is
     * cached. Preferences are created here if missing, because this can run from a network
     * callback. Ids are stored as Long values for the lookups in initializeViews.
     */
    private void setupRoutePopData() {

        routeList = new ArrayList<>();
        routeListAddressId = new ArrayList<>();

        if (sharedPreferenceManager == null)
            sharedPreferenceManager = new SharedPreferenceManager(mContext);
        RoutesDetailsModel[] routesDetailsModels = sharedPreferenceManager.getObject("routesModel", RoutesDetailsModel[].class);

        if (!CommonUtils.isEmpty(routesDetailsModels)) {

            for (RoutesDetailsModel routesDetailsModel : routesDetailsModels) {
                routeList.add(routesDetailsModel.getCommuteNickName());
                routeListAddressId.add(Long.valueOf(routesDetailsModel.getAddressId()));
            }
        }
    }

    /**
     * Loads the shared schedules for selectedAddressId behind a progress dialog. It shows the
     * empty view when the flattened list is empty; otherwise it shows the list with a fresh
     * adapter.
     */
    public void getSchedule() {
        WebService webService = new WebService(mContext);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.getting_available_rides);
        webService.setUrl("https://api.rideshare.example/M2SScheduleService.svc/GetSharedScheduleCustomers");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, response);
                List<Object> mainModel = getScheduleListFromResponse(response);

                if (CommonUtils.isEmpty(mainModel)) {
                    tvEmptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    tvEmptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    setupRecyclerView(mainModel);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        }, getScheduleRequestBody(), WebService.JSON_OBJECT_REQUEST);
    }


    /**
     * Body for the schedule load: customer id, selected address id, today's date and the 30-day
     * span. If a put throws, the object filled so far is returned.
     */
    private JSONObject getScheduleRequestBody() {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();
            jsonObject.put("CustomerId", new SharedPreferenceManager(mContext).getCustomerId());
            jsonObject.put("AddressId", selectedAddressId);
            jsonObject.put("Date", DateUtil.getCurrentDate());
            jsonObject.put("NumberOfDays", NUMBER_OF_DAYS);
            LogUtils.LOGD(TAG, jsonObject.toString());
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Same JSON headers for every request in this class.
     */
    private HashMap<String, String> getHeader() {
        HashMap<String, String> header = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/json; charset=utf-8");
        return header;
    }

    /**
     * Fetches the customer's routes as a JSON array. A non-empty result sets hasRoute, caches the
     * array and runs the same setup and schedule load as onResume. The pending-request replay and
     * the account check are not run on this path. An empty result sends the user to the add-route
     * view.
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

                RoutesDetailsModel[] routesDetailsModels = new Gson().fromJson(response, RoutesDetailsModel[].class);
                if (routesDetailsModels != null && routesDetailsModels.length > 0) {
                    sharedPreferenceManager.setBooleanValue("hasRoute", true);
                    sharedPreferenceManager.putObject("routesModel", routesDetailsModels);

                    setupRoutePopData();
                    initializeViews();

                    getSchedule();
                } else if (mContext != null)
                    ((HomeScreenActivity) mContext).showAddRouteView();
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        }, getUserID(), WebService.JSON_ARRAY_REQUEST);

    }

    /**
     * Body holding only the customer id, used by the unread count and route requests.
     */
    private JSONObject getUserID() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("CustomerId", new SharedPreferenceManager(mContext).getCustomerId());
            LogUtils.LOGD(TAG, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Saves every argument in the pending holder before sending, so onResume can replay it when
     * the pending flag is set. Error code 1000 clears the holder and reloads the schedule. Any
     * other code shows a toast and leaves the stored request in place. The profile picture is only
     * stored, not sent.
     */
    private void shareRideAPICall(final MyScheduleModel myScheduleModel,
                                  final SharedScheduleCustomerModel.Schedules.ScheduleDetails.SharedCustomerDetails sharedCustomerDetails,
                                  CircleImageView ivProfilePic, final boolean isOverride, String date) {

        final PendingShareRideRequest pendingShareRideRequest = PendingShareRideRequest.getInstance();
        pendingShareRideRequest.setIvProfilePic(ivProfilePic);
        pendingShareRideRequest.setMyScheduleModel(myScheduleModel);
        pendingShareRideRequest.setSharedCustomerDetails(sharedCustomerDetails);
        pendingShareRideRequest.setOverride(isOverride);
        pendingShareRideRequest.setDate(date);

        WebService webService = new WebService(mContext);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.sharing_ride);
        webService.setUrl("https://api.rideshare.example/M2SScheduleService.svc/ShareRide");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {

                StatusResponse shareRideResponse = new Gson().fromJson(response, StatusResponse.class);

                if (shareRideResponse.getErrorCode() == 1000) {
                    pendingShareRideRequest.setAllToNull();
                    getSchedule();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
            }
        }, getScheduleRequestBody(myScheduleModel, sharedCustomerDetails, isOverride, date), WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * Builds the share-ride payload from the user's own schedule (optional) and the partner's
     * details. It goes through Gson to a JSON string and is then parsed into a JSONObject.
     */
    private JSONObject getScheduleRequestBody(MyScheduleModel myScheduleModel,
                                              SharedScheduleCustomerModel.Schedules.ScheduleDetails.SharedCustomerDetails sharedCustomerDetails,
                                              boolean isOverride, String date) {

        ShareRideJsonRequestModel shareRideJsonRequestModel = new ShareRideJsonRequestModel();
        shareRideJsonRequestModel.setDate(date);
        shareRideJsonRequestModel.setOverlap(sharedCustomerDetails.getOverlapPercentage());
        shareRideJsonRequestModel.setDestinationDuration(sharedCustomerDetails.getDestinationDuration());
        shareRideJsonRequestModel.setOriginDuration(sharedCustomerDetails.getOriginDuration());

        MyScheduleModel myScheduleRequestModel = new MyScheduleModel();
        // updateMySchedule is false without an own schedule. With one, it is true when the driving
        // modes are equal or the leaving times differ ignoring case; otherwise it keeps the
        // model's default. Example: modes 1 and 2 with equal times "8:00 AM" leave it unset.
        if (myScheduleModel == null) {
            shareRideJsonRequestModel.setUpdateMySchedule(false);
        } else {

            if (myScheduleModel.getDrivingMode() == sharedCustomerDetails.getDrivingMode() || !myScheduleModel.getLeavingTime().equalsIgnoreCase(sharedCustomerDetails.getStartingTime())) {
                shareRideJsonRequestModel.setUpdateMySchedule(true);
            }
        }

        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getContext());
        myScheduleRequestModel.setCustomerId(sharedPreferenceManager.getCustomerId());
        // The address id comes from the saved preference, not the field, and is narrowed to int.
        myScheduleRequestModel.setAddressId((int) sharedPreferenceManager.getLongValue("selectedAddressId"));
        myScheduleRequestModel.setScheduleType(sharedCustomerDetails.getScheduleType());
        // Inner-class instance, so it needs the outer request model to create it.
        ShareRideJsonRequestModel.SharedCustomerSchedule sharedCustomerSchedule = shareRideJsonRequestModel.new SharedCustomerSchedule();

        // With an own schedule its status, time and mode are copied and override is true. Without
        // one, override is false and the partner's starting time is used as the leaving time.
        if (myScheduleModel != null) {
            myScheduleRequestModel.setScheduleStatus(myScheduleModel.getScheduleStatus());
            myScheduleRequestModel.setLeavingTime(myScheduleModel.getLeavingTime());
            myScheduleRequestModel.setDrivingMode(myScheduleModel.getDrivingMode());
            myScheduleRequestModel.setOverride(true);
        } else {
            myScheduleRequestModel.setOverride(false);
            myScheduleRequestModel.setLeavingTime(sharedCustomerDetails.getStartingTime());
        }
        shareRideJsonRequestModel.setMyScheduleModel(myScheduleRequestModel);

        sharedCustomerSchedule.setAddressId(sharedCustomerDetails.getAddressId());
        sharedCustomerSchedule.setCustomerId(sharedCustomerDetails.getCustomerId());
        sharedCustomerSchedule.setDrivingMode(sharedCustomerDetails.getDrivingMode());
        sharedCustomerSchedule.setLeavingTime(sharedCustomerDetails.getStartingTime());
        sharedCustomerSchedule.setScheduleStatus(sharedCustomerDetails.getScheduleStatus());
        sharedCustomerSchedule.setScheduleType(sharedCustomerDetails.getScheduleType());

        shareRideJsonRequestModel.setSharedCustomerSchedule(sharedCustomerSchedule);
        // Top-level override comes from the caller and is separate from the inner schedule's
        // override set above.
        shareRideJsonRequestModel.setOverride(isOverride);

        JSONObject jsonObject = null;
        try {
            String requestModel = new Gson().toJson(shareRideJsonRequestModel);
            jsonObject = new JSONObject(requestModel);
            LogUtils.LOGD(TAG, jsonObject.toString());
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Given to each adapter; a share from a row triggers a full schedule reload.
     */
    private RideShared rideShared = new RideShared() {
        @Override
        public void onRideShared() {
            getSchedule();
        }
    };


    /**
     * Fetches the payment account details and saves their status in preferences for later checks;
     * nothing else here reads the result.
     */
    private void getAccountInfo() {

        WebService webService = new WebService(mContext);
        webService.setShowErrMsg(true);
        webService.setUrl("https://api.rideshare.example/M2SPaymentService.svc/GetAccountDetailsForCustomer");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                RazorPayAccountDetailsModel razorPayAccountDetailsModel = new Gson().fromJson(response, RazorPayAccountDetailsModel.class);
                new SharedPreferenceManager(mContext).setAccountStatus(razorPayAccountDetailsModel.getStatus());
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        }, getRequestBody(), WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * Same customer-id-only body as getUserID, used for the account request.
     */
    private JSONObject getRequestBody() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("CustomerId", new SharedPreferenceManager(mContext).getCustomerId());
            LogUtils.LOGD(TAG, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
