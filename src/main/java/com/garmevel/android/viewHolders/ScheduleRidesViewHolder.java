/*
 * Holds the views of one schedule-ride row in a RecyclerView list. The constructor looks up a
 * profile image, a user name label, a combined type-and-time label and a vehicle image once, and
 * the getters return those same references, so binding code never searches the row layout again.
 */
package com.garmevel.android.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garmevel.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ScheduleRidesViewHolder extends RecyclerView.ViewHolder {

    private CircleImageView ivProfile;
    private TextView tvUserName;
    private TextView tvTypeAndTime;
    private CircleImageView ivVehicleType;

    public ScheduleRidesViewHolder(View convertView) {
        super(convertView);
        // Each cast assumes the layout gives that id that view type; a missing id leaves the field
        // null, and a different type throws ClassCastException here.
        ivProfile = (CircleImageView) convertView.findViewById(R.id.profilePic);
        tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
        tvTypeAndTime = (TextView) convertView.findViewById(R.id.tvTypeAndTime);
        ivVehicleType = (CircleImageView) convertView.findViewById(R.id.ivVehicleType);

    }

    public CircleImageView getIvProfile() {
        return ivProfile;
    }

    public TextView getTvUserName() {
        return tvUserName;
    }

    public TextView getTvTypeAndTime() {
        return tvTypeAndTime;
    }

    public CircleImageView getIvVehicleType() {
        return ivVehicleType;
    }

}
