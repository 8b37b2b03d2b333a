/*
 * Caches the views of one upcoming-ride row so that binding code can fill it without searching the
 * layout again. The constructor looks up an outer container, a profile image, the user name,
 * leaving time, route, type and earned-or-spent labels and a cancel area by id. Each getter
 * returns the stored reference unchanged.
 */
package com.garmevel.android.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmevel.android.R;

public class UpcomingRidesViewHolder extends RecyclerView.ViewHolder {

    private RelativeLayout rlHolder;
    private ImageView ivProfilePic;
    private TextView tvUserName;
    private TextView tvLeavingTime;
    private TextView tvRoute;
    private TextView tvType;
    private TextView tvEarnedOrSpent;
    private LinearLayout llCancel;

    public UpcomingRidesViewHolder(View convertView) {
        super(convertView);
        // All eight lookups run against the same row view. A missing id leaves that field null,
        // and an id bound to another view type throws ClassCastException during construction.
        this.rlHolder = (RelativeLayout) convertView.findViewById(R.id.rlHolder);
        this.ivProfilePic = (ImageView) convertView.findViewById(R.id.ivProfilePic);
        this.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
        this.tvLeavingTime = (TextView) convertView.findViewById(R.id.tvLeavingTime);
        this.tvRoute = (TextView) convertView.findViewById(R.id.tvRoute);
        this.tvType = (TextView) convertView.findViewById(R.id.tvType);
        this.tvEarnedOrSpent = (TextView) convertView.findViewById(R.id.tvEarnedOrSpent);
        this.llCancel = (LinearLayout) convertView.findViewById(R.id.llCancel);

    }

    public ImageView getIvProfilePic() {
        return ivProfilePic;
    }

    /**
     * Returns the whole cancel container as a LinearLayout, not a child view inside it.
     */
    public LinearLayout getLlCancel() {
        return llCancel;
    }

    public TextView getTvUserName() {
        return tvUserName;
    }

    public TextView getTvLeavingTime() {
        return tvLeavingTime;
    }

    public TextView getTvRoute() {
        return tvRoute;
    }

    public TextView getTvType() {
        return tvType;
    }

    public TextView getTvEarnedOrSpent() {
        return tvEarnedOrSpent;
    }

    public RelativeLayout getRlHolder() {
        return rlHolder;
    }
}
