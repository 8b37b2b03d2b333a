/*
 * Caches the name, overlap value, progress bar, profile picture and root view of one RecyclerView
 * row for an adapter to fill on bind. There are no setters, so the references stay as found at
 * construction.
 */
package com.garmevel.android.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmevel.android.R;

public class HomeInviteMemberViewHolder extends RecyclerView.ViewHolder {

    private TextView tvUserName;
    private TextView tvOverlapValue;
    private ProgressBar progressBar;
    private ImageView ivProfilePic;
    private View view;

    public HomeInviteMemberViewHolder(View itemView) {
        super(itemView);

        view = itemView;
        tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
        tvOverlapValue = (TextView) itemView.findViewById(R.id.tvOverlapValue);
        // The field name differs from its layout id, progressBarOverlap, so searching for the id
        // will not turn up this field by name.
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBarOverlap);
        ivProfilePic = (ImageView) itemView.findViewById(R.id.ivProfilePic);
    }

    public TextView getTvUserName() {
        return tvUserName;
    }

    public TextView getTvOverlapValue() {
        return tvOverlapValue;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public ImageView getIvProfilePic() {
        return ivProfilePic;
    }

    public View getView() {
        return view;
    }
}
