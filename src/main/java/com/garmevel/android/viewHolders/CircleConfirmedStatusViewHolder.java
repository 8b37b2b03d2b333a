/*
 * Caches one RecyclerView row's profile picture, user name and confirmation status views, plus the
 * row view itself, for an adapter to fill on bind. The setters only swap the references held here;
 * they do not change what the row shows.
 */
package com.garmevel.android.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevel.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class CircleConfirmedStatusViewHolder extends RecyclerView.ViewHolder {
    private ImageView profilePic;
    private TextView tvUserName;
    private TextView tvConfirmationStatus;
    private View view;

    public ImageView getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(ImageView profilePic) {
        this.profilePic = profilePic;
    }

    public TextView getTvUserName() {
        return tvUserName;
    }

    public void setTvUserName(TextView tvUserName) {
        this.tvUserName = tvUserName;
    }

    public TextView getTvConfirmationStatus() {
        return tvConfirmationStatus;
    }

    public void setTvConfirmationStatus(TextView tvConfirmationStatus) {
        this.tvConfirmationStatus = tvConfirmationStatus;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public CircleConfirmedStatusViewHolder(View itemView) {
        super(itemView);
        view = itemView;
        // The picture is cast to CircleImageView, so the layout must supply that class at this id,
        // yet callers see it as a plain ImageView.
        profilePic = (CircleImageView) itemView.findViewById(R.id.profilePic);
        tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
        tvConfirmationStatus = (TextView) itemView.findViewById(R.id.tvConfirmationStatus);
    }
}
