/*
 * Caches four text views of one past ride row so an adapter only sets their text on bind: date and
 * time, amount earned or spent, schedule type with route, and shared with plus distance. Setters
 * replace only the stored reference; the row keeps its original views.
 */
package com.garmevel.android.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garmevel.android.R;

public class PastRidesViewHolder extends RecyclerView.ViewHolder {

    private TextView tvDateTime;
    private TextView tvEarnedOrSpent;
    private TextView tvScheduleTypeAndRoute;
    private TextView tvSharedWithAndDistance;

    public PastRidesViewHolder(View itemView) {
        super(itemView);

        // Lookups run once per holder. When the list recycles the holder for another ride, these
        // same views are reused, so each one must be overwritten on bind.
        tvDateTime = (TextView) itemView.findViewById(R.id.tvDateTime);
        tvEarnedOrSpent = (TextView) itemView.findViewById(R.id.tvEarnedOrSpent);
        tvScheduleTypeAndRoute = (TextView) itemView.findViewById(R.id.tvScheduleTypeAndRoute);
        tvSharedWithAndDistance = (TextView) itemView.findViewById(R.id.tvSharedWithAndDistance);
    }

    public TextView getTvDateTime() {
        return tvDateTime;
    }

    public void setTvDateTime(TextView tvDateTime) {
        this.tvDateTime = tvDateTime;
    }

    public TextView getTvScheduleTypeAndRoute() {
        return tvScheduleTypeAndRoute;
    }

    public void setTvScheduleTypeAndRoute(TextView tvScheduleTypeAndRoute) {
        this.tvScheduleTypeAndRoute = tvScheduleTypeAndRoute;
    }

    public TextView getTvSharedWithAndDistance() {
        return tvSharedWithAndDistance;
    }

    public void setTvSharedWithAndDistance(TextView tvSharedWithAndDistance) {
        this.tvSharedWithAndDistance = tvSharedWithAndDistance;
    }

    public TextView getTvEarnedOrSpent() {
        return tvEarnedOrSpent;
    }

    public void setTvEarnedOrSpent(TextView tvEarnedOrSpent) {
        this.tvEarnedOrSpent = tvEarnedOrSpent;
    }
}
