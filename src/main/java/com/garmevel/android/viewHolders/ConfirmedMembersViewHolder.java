/*
 * Keeps the profile picture and user name views of one RecyclerView row, together with the row
 * itself, so an adapter can fill them on bind.
 */
package com.garmevel.android.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevel.android.R;

public class ConfirmedMembersViewHolder extends RecyclerView.ViewHolder {
    private final String TAG = this.getClass().getName();

    private ImageView ivProfilePic;
    private TextView tvUserName;
    private View view;

    /**
     * The parameter shares its name with the field, so the this prefix is needed to store the row
     * instead of reassigning the parameter.
     */
    public ConfirmedMembersViewHolder(View view) {
        super(view);
        this.view = view;
        this.ivProfilePic = (ImageView) view.findViewById(R.id.ivProfilePic);
        this.tvUserName = (TextView) view.findViewById(R.id.tvUserName);
    }

    public ImageView getIvProfilePic() {
        return ivProfilePic;
    }

    /**
     * Setters replace only the stored reference; the view shown in the row is unchanged.
     */
    public void setIvProfilePic(ImageView ivProfilePic) {
        this.ivProfilePic = ivProfilePic;
    }

    public TextView getTvUserName() {
        return tvUserName;
    }

    public void setTvUserName(TextView tvUserName) {
        this.tvUserName = tvUserName;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
