/*
 * Caches the start and end address texts, route name and delete image of one route row, exposing
 * them only through getters, so an adapter can fill the texts and handle the image on bind.
 */
package com.garmevel.android.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevel.android.R;

public class RoutesDetailsViewHolder extends RecyclerView.ViewHolder {

    private TextView tvStartingAddress;
    private TextView tvEndingAddress;
    private TextView tvRouteName;
    private ImageView ivDelete;

    public RoutesDetailsViewHolder(View itemView) {
        super(itemView);

        tvStartingAddress = (TextView) itemView.findViewById(R.id.tvStartingAddress);
        tvEndingAddress = (TextView) itemView.findViewById(R.id.tvEndingAddress);
        tvRouteName = (TextView) itemView.findViewById(R.id.tvRouteName);
        // A missing id leaves the field null, and a view of another class throws at creation, so
        // the row layout must keep these ids.
        ivDelete = (ImageView) itemView.findViewById(R.id.ivDelete);
    }

    public TextView getTvStartingAddress() {
        return tvStartingAddress;
    }

    public TextView getTvEndingAddress() {
        return tvEndingAddress;
    }

    public TextView getTvRouteName() {
        return tvRouteName;
    }

    public ImageView getIvDelete() {
        return ivDelete;
    }
}
