/*
 * Caches the message text and date views of one chat row at creation, so binding a recycled row
 * avoids repeated lookups.
 */
package com.garmevel.android.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garmevel.android.R;

/**
 * Holder for one sent or received message.
 */
public class MessageViewHolder extends RecyclerView.ViewHolder {

    private TextView tvMessage;
    private TextView tvDate;

    public MessageViewHolder(View itemView) {
        super(itemView);

        // Both ids must exist in every layout this holder gets, or the getters return null.
        tvMessage = (TextView) itemView.findViewById(R.id.tvMessage);
        tvDate = (TextView) itemView.findViewById(R.id.tvDate);
    }

    public TextView getTvMessage() {
        return tvMessage;
    }

    public TextView getTvDate() {
        return tvDate;
    }
}
