/*
 * Renders a flat, mixed list for shared ride schedules: String entries become date headers,
 * Integer entries become trip-direction labels, and SharedScheduleCustomerModel.Schedules entries
 * become rows holding a horizontal list of matches. The view type comes from each entry's runtime
 * class, and that type picks both the layout to inflate and the bind method. Each schedule row
 * passes four things to a nested ScheduleRidesViewHolderAdapter: its own schedules, the route
 * distance, the trip type from the entry just before it, and the rideShared callback.
 */
package com.garmevel.android.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmevel.android.R;
import com.garmevel.android.fragments.RidesFragment;
import com.garmevel.android.models.SharedScheduleCustomerModel;
import com.garmevel.android.utilities.DateUtil;
import com.garmevel.android.viewHolders.ImageAndTextViewHolder;
import com.garmevel.android.viewHolders.TextViewHolder;

import java.util.List;

public class ScheduleRidesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; all three places must agree.
     */
    private static final int TYPE_DATE = 0;
    private static final int TYPE_USER = 1;
    private static final int TYPE_TRIP = 2;
    private Context context;
    private int routeDistance;
    private RidesFragment.RideShared rideShared;
    private List<Object> items;

    public ScheduleRidesRecyclerViewAdapter(Context context, List<Object> items, int routeDistance,
                                            RidesFragment.RideShared rideShared) {
        this.context = context;
        this.items = items;
        this.routeDistance = routeDistance;
        this.rideShared = rideShared;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_DATE:
                view = inflater.inflate(R.layout.text_view_dark_gray_background, parent, false);
                viewHolder = new TextViewHolder(view);
                break;
            case TYPE_USER:
                view = inflater.inflate(R.layout.user_matches_recycler_view, parent, false);
                viewHolder = new ScheduleMatchesRecyclerViewHolder(view);
                break;
            case TYPE_TRIP:
                view = inflater.inflate(R.layout.text_view_small_light_gray_background, parent, false);
                viewHolder = new ImageAndTextViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's view type rather than re-reading the entry, so each cast
        // matches the holder onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {
            case TYPE_DATE:
                configureDateViewHolder((TextViewHolder) holder);
                break;
            case TYPE_USER:
                configureScheduleRidesViewHolder((ScheduleMatchesRecyclerViewHolder) holder);
                break;
            case TYPE_TRIP:
                configureTripViewHolder((ImageAndTextViewHolder) holder);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checks String first, then Schedules, then Integer. For example, the list date string, 0,
        // schedules gives types 0, 2, 1: a date header, an outbound label, then a row of matches.
        Object object = items.get(position);
        if (object instanceof String) {
            return TYPE_DATE;
        } else if (object instanceof SharedScheduleCustomerModel.Schedules) {
            return TYPE_USER;
        } else if (object instanceof Integer) {
            return TYPE_TRIP;
        }
        return -1;
    }

    private void configureDateViewHolder(TextViewHolder holder) {
        // Reads the entry through getAdapterPosition and formats it with DateUtil.getFormattedDate
        // before display.
        TextView tvDate = holder.getTvDate();
        String date = items.get(holder.getAdapterPosition()).toString();
        tvDate.setText(DateUtil.getFormattedDate(date));
    }

    private void configureTripViewHolder(ImageAndTextViewHolder holder) {
        TextView tvTrip = holder.getTvScheduleType();
        View viewTripType = holder.getViewTripType();
        int type = (Integer) items.get(holder.getAdapterPosition());
        // 0 marks an outbound trip
        if (type == 0) {
            // Any value other than 0 is shown as an inbound trip with a red marker.
            tvTrip.setText(context.getString(R.string.outbound_trip));
            viewTripType.setBackgroundResource(R.drawable.circle_green);
        } else {
            tvTrip.setText(context.getString(R.string.inbound_trip));
            viewTripType.setBackgroundResource(R.drawable.circle_red);
        }
    }

    /**
     * Requires the entry directly before a schedule to be its Integer trip type; a schedule at
     * index 0 or after a non-Integer entry cannot be bound. The layout manager and a new nested
     * adapter are set on every bind, so a recycled row never shows the previous schedules.
     */
    private void configureScheduleRidesViewHolder(ScheduleMatchesRecyclerViewHolder holder) {
        RecyclerView rvMatches = holder.getRecyclerView();
        rvMatches.setLayoutManager(new LinearLayoutManager(rvMatches.getContext(), LinearLayoutManager.HORIZONTAL, false));
        SharedScheduleCustomerModel.Schedules schedules = (SharedScheduleCustomerModel.Schedules) items.get(holder.getAdapterPosition());
        rvMatches.setAdapter(new ScheduleRidesViewHolderAdapter(context, schedules, routeDistance,
                (Integer) items.get(holder.getAdapterPosition() - 1), rideShared));
    }
}
