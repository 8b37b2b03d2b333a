/*
 * Caches one RecyclerView row's profile picture, user name, overlap text and invite button, with
 * the row view itself, so an adapter can bind data and attach listeners without repeated lookups.
 * Each setter replaces only the stored reference, not the view in the layout.
 */
package com.garmevel.android.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevel.android.R;

public class CirclesAddMembersViewHolder extends RecyclerView.ViewHolder {

    private ImageView ivProfilePic;
    private TextView tvUserName;
    private TextView tvOverlap;
    private Button btnInvite;
    private View view;

    public CirclesAddMembersViewHolder(View itemView) {
        super(itemView);

        // The root view is kept so callers can reach the whole row as well as its parts.
        this.view = itemView;
        ivProfilePic = (ImageView) itemView.findViewById(R.id.ivProfilePic);
        tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
        tvOverlap = (TextView) itemView.findViewById(R.id.tvOverlap);
        // A missing id leaves its field null, and a view of another class fails the cast, so the
        // layout and these ids must stay in step.
        btnInvite = (Button) itemView.findViewById(R.id.btnInvite);
    }

    public ImageView getIvProfilePic() {
        return ivProfilePic;
    }

    public void setIvProfilePic(ImageView ivProfilePic) {
        this.ivProfilePic = ivProfilePic;
    }

    public TextView getTvUserName() {
        return tvUserName;
    }

    public void setTvUserName(TextView tvUserName) {
        this.tvUserName = tvUserName;
    }

    public TextView getTvOverlap() {
        return tvOverlap;
    }

    public void setTvOverlap(TextView tvOverlap) {
        this.tvOverlap = tvOverlap;
    }

    public Button getBtnInvite() {
        return btnInvite;
    }

    public void setBtnInvite(Button btnInvite) {
        this.btnInvite = btnInvite;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
