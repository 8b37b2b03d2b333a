/*
 * Looks up the views of one customer row in a RecyclerView list once: profile picture, unread
 * message count, name, route, overlap text and the enclosing card. It exposes them only through
 * getters, so an adapter can fill and style them on each bind but cannot swap the references.
 */
package com.garmevel.android.viewHolders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevel.android.R;

public class CustomerListViewHolder extends RecyclerView.ViewHolder {

    private ImageView ivProfilePic;
    private TextView tvUnreadMessageCount;
    private TextView tvUserName;
    private TextView tvRoute;
    private TextView tvOverlap;
    private CardView cardView;

    public CustomerListViewHolder(View view) {
        super(view);
        ivProfilePic = (ImageView) view.findViewById(R.id.ivProfilePic);
        tvUnreadMessageCount = (TextView) view.findViewById(R.id.tvUnreadMessageCount);
        tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        tvRoute = (TextView) view.findViewById(R.id.tvRoute);
        tvOverlap = (TextView) view.findViewById(R.id.tvOverlap);
        // findViewById also matches the row view itself, so the card may be the row's root or any
        // descendant.
        cardView = (CardView) view.findViewById(R.id.cardView);
    }

    public ImageView getIvProfilePic() {
        return ivProfilePic;
    }

    public TextView getTvUnreadMessageCount() {
        return tvUnreadMessageCount;
    }

    public TextView getTvUserName() {
        return tvUserName;
    }

    public TextView getTvRoute() {
        return tvRoute;
    }

    public TextView getTvOverlap() {
        return tvOverlap;
    }

    public CardView getCardView() {
        return cardView;
    }
}
