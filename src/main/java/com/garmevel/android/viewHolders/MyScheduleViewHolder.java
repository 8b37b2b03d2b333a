/*
 * Caches the views of one schedule row in a RecyclerView list: trip type, date, time, driving
 * mode, a viewTripType view, status and cancel text, plus a RelativeLayout holder and a
 * LinearLayout cancel area. The constructor looks each one up once in the inflated layout, so an
 * adapter can fill text and attach listeners on every bind without searching again. Every field
 * has a getter and a setter; a setter changes only which view this holder refers to, not the
 * layout.
 */
package com.garmevel.android.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmevel.android.R;

public class MyScheduleViewHolder extends RecyclerView.ViewHolder {
    private TextView tvTripType;
    private TextView tvDate;
    private TextView tvTime;
    private TextView tvDrivingMode;
    private View viewTripType;
    private TextView tvStatus;
    private TextView tvCancel;
    private RelativeLayout rlHolder;
    private LinearLayout llCancel;

    public MyScheduleViewHolder(View itemView) {
        super(itemView);

        tvTripType = (TextView) itemView.findViewById(R.id.tvTripType);
        tvDate = (TextView) itemView.findViewById(R.id.tvDate);
        tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        tvDrivingMode = (TextView) itemView.findViewById(R.id.tvDrivingMode);
        // Kept as a plain View with no cast, so any view type works at this id.
        viewTripType = itemView.findViewById(R.id.viewTripType);

        // Each cast below must match the layout. A view of another class at these ids throws
        // ClassCastException when the holder is created, and a missing id leaves the field null.
        tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
        tvCancel = (TextView) itemView.findViewById(R.id.tvCancel);
        rlHolder = (RelativeLayout) itemView.findViewById(R.id.rlHolder);
        llCancel = (LinearLayout) itemView.findViewById(R.id.llCancel);
    }

    public TextView getTvTripType() {
        return tvTripType;
    }

    public void setTvTripType(TextView tvTripType) {
        this.tvTripType = tvTripType;
    }

    public TextView getTvDate() {
        return tvDate;
    }

    public void setTvDate(TextView tvDate) {
        this.tvDate = tvDate;
    }

    public TextView getTvTime() {
        return tvTime;
    }

    public void setTvTime(TextView tvTime) {
        this.tvTime = tvTime;
    }

    public TextView getTvDrivingMode() {
        return tvDrivingMode;
    }

    public void setTvDrivingMode(TextView tvDrivingMode) {
        this.tvDrivingMode = tvDrivingMode;
    }

    public View getViewTripType() {
        return viewTripType;
    }

    public void setViewTripType(View viewTripType) {
        this.viewTripType = viewTripType;
    }

    public TextView getTvStatus() {
        return tvStatus;
    }

    public void setTvStatus(TextView tvStatus) {
        this.tvStatus = tvStatus;
    }

    public TextView getTvCancel() {
        return tvCancel;
    }

    public void setTvCancel(TextView tvCancel) {
        this.tvCancel = tvCancel;
    }

    public RelativeLayout getRlHolder() {
        return rlHolder;
    }

    public void setRlHolder(RelativeLayout rlHolder) {
        this.rlHolder = rlHolder;
    }

    public LinearLayout getLlCancel() {
        return llCancel;
    }

    public void setLlCancel(LinearLayout llCancel) {
        this.llCancel = llCancel;
    }
}
