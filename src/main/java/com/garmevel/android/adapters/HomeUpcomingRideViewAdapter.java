/*
 * Shows the upcoming rides cached in shared preferences as a RecyclerView list and lets the user
 * act on each one. The constructor parses the stored dashboard JSON once into the adapter's own
 * ride list, and onBindViewHolder fills each row and attaches a click handler. Tapping the first
 * row when its ride is today fetches ride details from the server and opens
 * UpcomingRidesStartActivity with the raw response. Tapping any other row opens a full-screen
 * popup with the ride's details and a cancel button. A successful cancel reports the row position
 * to the listener passed in by the caller; the popupWindow field is shared by the show and dismiss
 * methods.
 */
package com.garmevel.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garmevel.android.AppController;
import com.garmevel.android.R;
import com.garmevel.android.activities.HomeScreenActivity;
import com.garmevel.android.activities.UpcomingRidesStartActivity;
import com.garmevel.android.fragments.HomeFragment;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.DashboardModel;
import com.garmevel.android.utilities.CommonUtils;
import com.garmevel.android.utilities.DateUtil;
import com.garmevel.android.utilities.DisplayUtil;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.viewHolders.HomeUpcomingRidesItemHolder;
import com.garmevel.android.webservice.WebService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HomeUpcomingRideViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Runtime class name, used as the log tag for request bodies and server responses.
     */
    private final String TAG = getClass().getName();
    private Context mContext;
    /**
     * Stays null when nothing is cached or the cached list is empty; getItemCount turns that into
     * zero rows.
     */
    private List<DashboardModel.UpcomingRides> items;
    /**
     * Called with the row position after a cancel request succeeds; may be null, which is checked
     * before use.
     */
    private HomeFragment.ItemRemovedListener itemRemovedListener;
    /**
     * Profile placeholder for loading, empty URL and failed load, shared by the rows and the
     * popup.
     */
    private DisplayImageOptions options;

    /**
     * Holds the most recently shown popup so the close and cancel-ride buttons can dismiss it;
     * each new popup replaces it.
     */
    private PopupWindow popupWindow;

    public HomeUpcomingRideViewAdapter(Context context, HomeFragment.ItemRemovedListener itemRemovedListener) {
        this.mContext = context;
        this.itemRemovedListener = itemRemovedListener;

        // Built once per adapter, so every displayImage call in rows and popups reuses the same
        // settings with memory and disk caching.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_profile_pic)
                .showImageForEmptyUri(R.drawable.icon_profile_pic)
                .showImageOnFail(R.drawable.icon_profile_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // Sets up the image loader before any row calls ImageLoader.getInstance().displayImage.
        AppController.getInstance().setupUniversalImageLoader(mContext);

        Gson gson = new Gson();
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(mContext);
        // Reads the dashboard snapshot stored under the key "dashboardModel", the same key
        // InviteMemberListAdapter reads.
        String dashboardJsonString = sharedPreferenceManager.getStringValue("dashboardModel");
        DashboardModel dashboardModel = gson.fromJson(dashboardJsonString ,DashboardModel.class);
        // With no parsed model or an empty ride list, items is left null and the list shows no
        // rows.
        if (dashboardModel != null && !CommonUtils.isEmpty(dashboardModel.getUpcomingRides())) {
            // Copies the rides into a new list owned by the adapter, so later changes to the
            // parsed model's list do not affect the rows.
            items = new ArrayList<>();
            items.addAll(dashboardModel.getUpcomingRides());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_upcoming_rides, parent, false);

        return new HomeUpcomingRidesItemHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        HomeUpcomingRidesItemHolder homeUpcomingRidesItemHolder = (HomeUpcomingRidesItemHolder) holder;

        // position is within range because getItemCount reports the size of this same list.
        final DashboardModel.UpcomingRides upcomingRides = items.get(position);
        TextView tvUserName = homeUpcomingRidesItemHolder.getTvUserName();
        tvUserName.setText(upcomingRides.getSharedCustomerName());

        TextView tvDate = homeUpcomingRidesItemHolder.getTvDate();
        String dateStr = new DateUtil().getFormattedDateFromTimeStamp(upcomingRides.getDate());
        // Date and start time are joined with one space, e.g. a formatted date followed by "
        // 08:30".
        String dateWithTime = dateStr + " " + upcomingRides.getStartTime();
        tvDate.setText(dateWithTime);

        String drivingMode = upcomingRides.getDrivingMode();

        TextView tvEarnedOrSpent = homeUpcomingRidesItemHolder.getTvEarnedOrSpent();
        // The "Driver" test ignores case. Drivers see the spent amount with "- " in red; any other
        // mode sees the earned amount with "+ " in green. For example, spent 12.5 becomes "- "
        // plus the currency unit plus "12.50".
        if(drivingMode.equalsIgnoreCase("Driver")){
            String spentAmountStr = "- " + mContext.getString(R.string.currency_unit)
                    + getDecimalFormatted(upcomingRides.getSpent());
            tvEarnedOrSpent.setText(spentAmountStr);

            tvEarnedOrSpent.setTextColor(mContext.getResources().getColor(R.color.text_color_red));
        } else {
            String earnedAmountStr = "+ " + mContext.getString(R.string.currency_unit) +
                    getDecimalFormatted(upcomingRides.getEarned());
            tvEarnedOrSpent.setText(earnedAmountStr);

            tvEarnedOrSpent.setTextColor(mContext.getResources().getColor(R.color.green));
        }

        TextView tvType = homeUpcomingRidesItemHolder.getTvType();
        // For example, mode "Rider" with 3.456 shared miles gives "Rider, Distance : 3.46 "
        // followed by the plural distance unit.
        String drivingTypeStr = drivingMode + ", Distance : "+ getDecimalFormatted(upcomingRides.getSharedMiles()) +" "+ mContext.getString(R.string.distance_unit_plural);
        tvType.setText(drivingTypeStr);

        TextView tvRoute = homeUpcomingRidesItemHolder.getTvRoute();
        DisplayUtil displayUtil = new DisplayUtil(mContext);
        // A 3dp gap, converted to pixels, between the coloured dot and the route text.
        int drawablePadding = displayUtil.dpToPx(3);
        tvRoute.setCompoundDrawablePadding(drawablePadding);

        // Schedule type 0 gives a green dot and the outbound label. Any other value gives a red
        // dot and the inbound label.
        Drawable rideTypeDrawable = mContext.getResources().getDrawable(
                upcomingRides.getScheduleType() == 0 ? R.drawable.circle_green : R.drawable.circle_red);
        tvRoute.setCompoundDrawablesWithIntrinsicBounds(rideTypeDrawable, null, null, null);

        String rideTypeStr = mContext.getString(upcomingRides.getScheduleType() == 0 ? R.string.outbound_trip : R.string.inbound_trip);
        StringBuilder rideInfoStr = new StringBuilder();
        rideInfoStr.append(rideTypeStr)
                .append(", ")
                .append(upcomingRides.getRouteName());

        tvRoute.setText(rideInfoStr.toString());

        ImageView ivProfilePic = homeUpcomingRidesItemHolder.getIvProfilePic();
        TextView tvStart = homeUpcomingRidesItemHolder.getTvStart();
        // Only position 0 with a ride dated today shows the start label instead of the picture.
        // Both branches set both visibilities because recycled holders keep the previous row's
        // state.
        if (DateUtil.isToday(upcomingRides.getDate()) && position == 0) {
            ivProfilePic.setVisibility(View.INVISIBLE);
            tvStart.setVisibility(View.VISIBLE);
        } else {
            tvStart.setVisibility(View.INVISIBLE);
            ivProfilePic.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(upcomingRides.getProfileImageURL(), ivProfilePic, options, null);
        }

        // The handler repeats the bind-time test, so the row showing the start label fetches ride
        // info and every other row opens the detail popup. It captures the position from bind
        // time.
        homeUpcomingRidesItemHolder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DateUtil.isToday(upcomingRides.getDate()) && position == 0) {
                    getRideInfo(upcomingRides.getCustomerScheduleId());
                } else {
                    showUpcomingRidePopup(upcomingRides, position);
                }
            }
        });
    }

    /**
     * Posts the schedule id as JSON with a please-wait dialog and error messages enabled. On
     * success it starts UpcomingRidesStartActivity with the raw response string.
     */
    private void getRideInfo(final long customerScheduleId) {
        WebService webService = new WebService(mContext);
        webService.setShowErrMsg(true);
        webService.setUrl("https://api.carpool.example/M2SDashboardService.svc/GetRideInfo");
        webService.setProgressDialog(R.string.please_wait);
        webService.setHeader(getHeader());

        ApiResponseInterface apiResponseInterface = new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, response);

                // The response is passed on unparsed under "firstUpcomingRide", the key the
                // started activity must read.
                Bundle bundle = new Bundle();
                bundle.putString("firstUpcomingRide", response);
                Intent intent = new Intent(mContext, UpcomingRidesStartActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }

            @Override
            public void onError(VolleyError error) {

            }
        };
        webService.JSONRequest(apiResponseInterface, rideInfoRequest(customerScheduleId), WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * Builds the request body for one schedule, e.g. id 42 gives {"CustomerScheduleId":42}, and
     * logs it before returning.
     */
    private JSONObject rideInfoRequest(long customerScheduleId) {
        JSONObject body = null;
        try {
            body = new JSONObject();
            body.put("CustomerScheduleId", customerScheduleId);
            LogUtils.LOGD(TAG, body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    public int getItemCount() {
        // Null or empty items both give 0, so onBindViewHolder is never called on a missing list.
        return CommonUtils.isEmpty(items) ? 0 : items.size();
    }

    /**
     * Always two decimal places, e.g. 7 becomes "7.00", and 3.456 becomes "3.46". A new
     * DecimalFormat is made per call, using the default locale's separator.
     */
    private String getDecimalFormatted(double value) {
        DecimalFormat formatter = new DecimalFormat("0.00");
        return formatter.format(value);
    }

    /**
     * Builds a full-screen, centred detail popup for one ride. It fills the same fields as the row
     * plus a driving-mode label and a leaving time. The cast requires mContext to be a
     * HomeScreenActivity.
     */
    private void showUpcomingRidePopup(final DashboardModel.UpcomingRides upcomingRides, final int position) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.upcoming_ride_popup, null, false);
        // Stored in the field so dismissPopupWindow can close it from either button.
        popupWindow = ((HomeScreenActivity) mContext).getPopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);

        ImageButton btnCancel = (ImageButton) layout.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });

        TextView tvUserName = (TextView) layout.findViewById(R.id.tvUserName);
        tvUserName.setText(upcomingRides.getSharedCustomerName());

        String drivingMode = upcomingRides.getDrivingMode();
        TextView tvEarnedOrSpent = (TextView) layout.findViewById(R.id.tvEarnedOrSpent);
        TextView tvDrivingMode = (TextView) layout.findViewById(R.id.tvDrivingMode);
        // The same case-insensitive "Driver" test as in the row picks the amount, its colour and
        // the mode label.
        if(drivingMode.equalsIgnoreCase("Driver")){
            String spentAmountStr = "- " + mContext.getString(R.string.currency_unit)
                    + getDecimalFormatted(upcomingRides.getSpent());
            tvEarnedOrSpent.setText(spentAmountStr);

            tvEarnedOrSpent.setTextColor(mContext.getResources().getColor(R.color.text_color_red));
            tvDrivingMode.setText(mContext.getResources().getString(R.string.you_are_riding));
        } else {
            String earnedAmountStr = "+ " + mContext.getString(R.string.currency_unit) +
                    getDecimalFormatted(upcomingRides.getEarned());
            tvEarnedOrSpent.setText(earnedAmountStr);

            tvEarnedOrSpent.setTextColor(mContext.getResources().getColor(R.color.green));
            tvDrivingMode.setText(mContext.getResources().getString(R.string.you_are_driving));
        }

        TextView tvOverlapValue = (TextView) layout.findViewById(R.id.tvOverlapValue);
        // Unlike the row text, this label has no driving-mode prefix, e.g. "Distance : 3.46 " plus
        // the unit.
        String drivingTypeStr = "Distance : " + getDecimalFormatted(upcomingRides.getSharedMiles()) + " " + mContext.getString(R.string.distance_unit_plural);
        tvOverlapValue.setText(drivingTypeStr);

        TextView tvRoute = (TextView) layout.findViewById(R.id.tvRoute);
        DisplayUtil displayUtil = new DisplayUtil(mContext);
        int drawablePadding = displayUtil.dpToPx(3);
        tvRoute.setCompoundDrawablePadding(drawablePadding);

        Drawable rideTypeDrawable = mContext.getResources().getDrawable(
                upcomingRides.getScheduleType() == 0 ? R.drawable.circle_green : R.drawable.circle_red);
        tvRoute.setCompoundDrawablesWithIntrinsicBounds(rideTypeDrawable, null, null, null);

        String rideTypeStr = mContext.getString(upcomingRides.getScheduleType() == 0 ? R.string.outbound_trip : R.string.inbound_trip);
        StringBuilder rideInfoStr = new StringBuilder();
        rideInfoStr.append(rideTypeStr)
                .append(", ")
                .append(upcomingRides.getRouteName());

        tvRoute.setText(rideInfoStr.toString());

        TextView tvScheduleTime = (TextView) layout.findViewById(R.id.tvScheduleTime);
        // The start time fills the leaving_time_value format string.
        String scheduleTimeStr = String.format(mContext.getString(R.string.leaving_time_value), upcomingRides.getStartTime());
        tvScheduleTime.setText(scheduleTimeStr);

        Button btnCancelRide = (Button) layout.findViewById(R.id.btnCancelRide);
        btnCancelRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed first, then the cancel request is sent for this ride and its
                // bind-time position.
                dismissPopupWindow();
                cancelRide(upcomingRides, position);
            }
        });

        ImageView ivProfilePic = (ImageView) layout.findViewById(R.id.ivProfilePic);
        ImageLoader.getInstance().displayImage(upcomingRides.getProfileImageURL(), ivProfilePic, options, null);
    }

    /**
     * Does nothing when no popup has been shown yet or it is already closed.
     */
    private void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }


    /**
     * On success it only notifies itemRemovedListener with the position. The adapter's own items
     * list is not changed here, so removing the row is up to the listener.
     */
    private void cancelRide(DashboardModel.UpcomingRides upcomingRides, final int position) {
        WebService webService = new WebService(mContext);
        webService.setShowErrMsg(true);
        webService.setUrl("https://api.carpool.example/M2SScheduleService.svc/CancelScheduledRide");
        webService.setProgressDialog(R.string.please_wait);
        webService.setHeader(getHeader());

        ApiResponseInterface apiResponseInterface = new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {

                if(itemRemovedListener != null) {
                    itemRemovedListener.onItemRemoved(position);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };
        webService.JSONRequest(apiResponseInterface, cancelRideRequest(upcomingRides), WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * CustomerScheduleId is always sent; SharedCustomerScheduleId is added only when positive. For
     * example, ids 42 and 0 give {"CustomerScheduleId":42}, while 42 and 17 give both keys.
     */
    private JSONObject cancelRideRequest(DashboardModel.UpcomingRides upcomingRides) {
        JSONObject body = null;
        try {
            body = new JSONObject();
            body.put("CustomerScheduleId", upcomingRides.getCustomerScheduleId());
            long sharedCustomerScheduleId = upcomingRides.getSharedCustomerScheduleId();
            if (sharedCustomerScheduleId > 0)
                body.put("SharedCustomerScheduleId", sharedCustomerScheduleId);
            LogUtils.LOGD(TAG, body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Both requests send these JSON Accept and UTF-8 Content-Type headers.
     */
    private HashMap<String, String> getHeader() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }
}
