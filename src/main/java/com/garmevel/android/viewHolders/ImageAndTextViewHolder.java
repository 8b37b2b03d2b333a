/*
 * Caches the schedule type text view and the viewTripType view of one RecyclerView row for an
 * adapter to bind; the setters only replace the stored references.
 */
package com.garmevel.android.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garmevel.android.R;

public class ImageAndTextViewHolder extends RecyclerView.ViewHolder {
    private TextView tvScheduleType;
    private View viewTripType;

    public ImageAndTextViewHolder(View itemView) {
        super(itemView);

        tvScheduleType = (TextView) itemView.findViewById(R.id.tvScheduleType);
        // There is no cast here, so the layout may supply any View subclass at this id.
        viewTripType = itemView.findViewById(R.id.viewTripType);
    }

    public TextView getTvScheduleType() {
        return tvScheduleType;
    }

    public void setTvScheduleType(TextView tvScheduleType) {
        this.tvScheduleType = tvScheduleType;
    }

    public View getViewTripType() {
        return viewTripType;
    }

    public void setViewTripType(View viewTripType) {
        this.viewTripType = viewTripType;
    }
}
