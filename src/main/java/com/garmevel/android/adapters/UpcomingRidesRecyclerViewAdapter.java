/*
 * Lists upcoming shared rides grouped under date headers. String entries become headers, and
 * DashboardModel.UpcomingRides entries become ride rows with the other rider's photo, name,
 * leaving time, money earned or spent, distance and trip direction. Tapping a row opens
 * SharedCustomerProfileActivity with that ride's ids, date and names in the intent extras. Tapping
 * cancel posts a cancel request whose success removes the row. Profile photos load through the
 * Universal Image Loader singleton, using display options built once in the constructor.
 */
package com.garmevel.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garmevel.android.AppController;
import com.garmevel.android.R;
import com.garmevel.android.activities.SharedCustomerProfileActivity;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.DashboardModel;
import com.garmevel.android.models.StatusResponse;
import com.garmevel.android.utilities.DateUtil;
import com.garmevel.android.utilities.DisplayUtil;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.viewHolders.TextViewHolder;
import com.garmevel.android.viewHolders.UpcomingRidesViewHolder;
import com.garmevel.android.webservice.WebService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UpcomingRidesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = getClass().getName();

    /**
     * View type ids shared by getItemViewType, onCreateViewHolder and onBindViewHolder.
     */
    private final int TYPE_DATE = 0;
    private final int TYPE_USER_DETAILS = 1;

    /**
     * Held by reference, so a successful cancel also removes the entry from the caller's list.
     */
    private List<Object> items = null;
    private Context context = null;

    private DisplayImageOptions options;

    public UpcomingRidesRecyclerViewAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;

        // The same profile icon stands in while loading, for an empty URL and on failure. Images
        // are cached in memory and on disk, and EXIF orientation is honoured.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_profile_pic)
                .showImageForEmptyUri(R.drawable.icon_profile_pic)
                .showImageOnFail(R.drawable.icon_profile_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // Runs in the constructor so that the image loader is set up before the first bind calls
        // ImageLoader.getInstance().displayImage.
        AppController.getInstance();
        AppController.setupUniversalImageLoader(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_DATE:
                view = inflater.inflate(R.layout.list_header, parent, false);
                viewHolder = new TextViewHolder(view);
                break;
            case TYPE_USER_DETAILS:
                view = inflater.inflate(R.layout.upcoming_rides_item, parent, false);
                viewHolder = new UpcomingRidesViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_DATE:
                configureDateViewHolder((TextViewHolder) holder, position);
                break;
            case TYPE_USER_DETAILS:
                configureUpcomingRidesViewHolder((UpcomingRidesViewHolder) holder, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A String entry is a header and an UpcomingRides entry is a ride. For example, date,
        // ride, ride, date, ride gives types 0, 1, 1, 0, 1.
        Object object = items.get(position);
        if (object instanceof String) {
            return TYPE_DATE;
        } else if (object instanceof DashboardModel.UpcomingRides) {
            return TYPE_USER_DETAILS;
        }
        return -1;
    }

    private void configureDateViewHolder(TextViewHolder holder, int position) {
        // Converts the header entry with DateUtil.getFormattedDateFromTimeStamp and colours it
        // with the primary text colour.
        TextView tvDate = holder.getTvDate();
        String date = items.get(position).toString();
        DateUtil dateUtil = new DateUtil();
        tvDate.setText(dateUtil.getFormattedDateFromTimeStamp(date));
        tvDate.setTextColor(context.getResources().getColor(R.color.text_color_primary));
    }

    private void configureUpcomingRidesViewHolder(UpcomingRidesViewHolder holder, int position) {
        final DashboardModel.UpcomingRides upcomingRides = (DashboardModel.UpcomingRides) items.get(position);

        // A null entry leaves the holder's views and listeners untouched.
        if (upcomingRides != null) {
            ImageLoader.getInstance().displayImage(upcomingRides.getProfileImageURL(),
                    holder.getIvProfilePic(), options, null);
            holder.getTvUserName().setText(upcomingRides.getSharedCustomerName());
            holder.getTvRoute().setText(" - " + upcomingRides.getRouteName());
            holder.getTvLeavingTime().setText(String.format(context.getString(R.string.leaving_time_format),
                    upcomingRides.getStartTime()));

            // The driving mode must be non-null, since equalsIgnoreCase is called on it. The match
            // ignores case, so "driver" also shows the spent amount in red with a minus sign. Any
            // other mode shows the earned amount in green with a plus sign.
            String drivingMode = upcomingRides.getDrivingMode();
            TextView tvEarnedOrSpent = holder.getTvEarnedOrSpent();
            if (drivingMode.equalsIgnoreCase("Driver")) {
                tvEarnedOrSpent.setText("- " + context.getString(R.string.currency_unit) +
                        getDecimalFormatted(upcomingRides.getSpent()));
                tvEarnedOrSpent.setTextColor(context.getResources().getColor(R.color.text_color_red));
            } else {
                tvEarnedOrSpent.setText("+ " + context.getString(R.string.currency_unit) +
                        getDecimalFormatted(upcomingRides.getEarned()));
                tvEarnedOrSpent.setTextColor(context.getResources().getColor(R.color.green));
            }
            // Example: mode "Rider" and 12.5 shared miles give "Rider, Distance : 12.50 " followed
            // by the plural distance unit string.
            holder.getTvType().setText(drivingMode + ", Distance : "
                    + getDecimalFormatted(upcomingRides.getSharedMiles()) + " "
                    + context.getString(R.string.distance_unit_plural));

            // Schedule type 0 gives the green marker and the outbound label; any other value gives
            // red and inbound, the same convention as ScheduleRidesRecyclerViewAdapter. This text
            // replaces the one set on the route view earlier in the method. The 3 dp padding is
            // converted to pixels for the current display.
            TextView tvRoute = holder.getTvRoute();
            tvRoute.setCompoundDrawablePadding(new DisplayUtil(context).dpToPx(3));
            tvRoute.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(upcomingRides.
                    getScheduleType() == 0 ? R.drawable.circle_green : R.drawable.circle_red), null, null, null);
            tvRoute.setText(context.getString(upcomingRides.
                    getScheduleType() == 0 ? R.string.outbound_trip
                    : R.string.inbound_trip) + ", " + upcomingRides.getRouteName());

            holder.getRlHolder().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The date extra is the date text up to its first space, or the whole text if
                    // it has none. The listener captures this bind's entry, not its position.
                    Bundle bundle = new Bundle();
                    bundle.putLong("customerAddressId", upcomingRides.getCustomerAddressId());
                    bundle.putLong("sharedCustomerAddressId", upcomingRides.getSharedCustomerAddressId());
                    bundle.putLong("sharedCustomerId", upcomingRides.getSharedCustomerId());
                    bundle.putString("date", upcomingRides.getDate().split(" ")[0]);
                    bundle.putString("userName", upcomingRides.getSharedCustomerName());
                    bundle.putString("routeName", upcomingRides.getRouteName());
                    bundle.putString("fromScreen", "upcomingRides");
                    Intent intent = new Intent(context, SharedCustomerProfileActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            holder.getLlCancel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelRide(upcomingRides);
                }
            });
        }
    }

    /**
     * On success (error code 1000) the entry equal to upcomingRides is dropped from items, and its
     * row, at the index the entry had just before, is reported removed. Any other code shows a
     * toast, and on error nothing changes.
     */
    private void cancelRide(final DashboardModel.UpcomingRides upcomingRides) {
        WebService webService = new WebService(context);
        webService.setUrl("https://api.carpool.example/M2SScheduleService.svc/CancelScheduledRide");
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.cancelling_ride);
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                StatusResponse statusResponse = new Gson().fromJson(response, StatusResponse.class);
                if (statusResponse.getErrorCode() == 1000) {
                    // The index is read before removal, because afterwards the entry is no longer
                    // in the list. Both indexOf and remove find the entry by equals.
                    int adapterPosition = items.indexOf(upcomingRides);
                    items.remove(upcomingRides);
                    notifyItemRemoved(adapterPosition);
                } else {
                    Toast.makeText(context, context.getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        }, getBody(upcomingRides), WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * Sends CustomerScheduleId and adds SharedCustomerScheduleId only when it is above zero, so a
     * ride whose shared id is 0 or negative sends only the first field. If a put throws, the trace
     * is printed and the object built so far is returned.
     */
    private JSONObject getBody(DashboardModel.UpcomingRides rides) {
        JSONObject request = null;
        try {
            request = new JSONObject();
            request.put("CustomerScheduleId", rides.getCustomerScheduleId());
            long sharedCustomerScheduleId = rides.getSharedCustomerScheduleId();
            if (sharedCustomerScheduleId > 0) {
                request.put("SharedCustomerScheduleId", sharedCustomerScheduleId);
            }
            LogUtils.LOGD(TAG, request.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Same JSON headers as the route delete request: a JSON body in UTF-8, with a JSON reply
     * expected.
     */
    private HashMap<String, String> getHeader() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }

    /**
     * Formats with at least one integer digit and exactly two decimals, using DecimalFormat's
     * default half-even rounding: 7 gives "7.00" and 0.125 gives "0.12". The decimal separator
     * follows the default locale.
     */
    private String getDecimalFormatted(double number) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(number);
    }
}
