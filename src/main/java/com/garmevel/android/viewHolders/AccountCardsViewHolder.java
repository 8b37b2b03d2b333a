/*
 * Holds the views of one account card row in a RecyclerView list, found once when the holder is
 * built so an adapter can fill them on each bind without searching again.
 */
package com.garmevel.android.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmevel.android.R;

public class AccountCardsViewHolder extends RecyclerView.ViewHolder {

    private TextView tvAccountCardLast4Digits;
    private RelativeLayout rlAccountHolder;
    private LinearLayout llChange;

    public AccountCardsViewHolder(View itemView) {
        super(itemView);

        // Each lookup searches only within itemView. An id missing from the layout leaves its
        // field null, and a view of another class fails the cast.
        tvAccountCardLast4Digits = (TextView) itemView.findViewById(R.id.tvAccountCardLast4Digits);
        rlAccountHolder = (RelativeLayout) itemView.findViewById(R.id.rlAccountHolder);
        llChange = (LinearLayout) itemView.findViewById(R.id.llChange);
    }

    public TextView getTvAccountCardLast4Digits() {
        return tvAccountCardLast4Digits;
    }

    public RelativeLayout getRlAccountHolder() {
        return rlAccountHolder;
    }

    public LinearLayout getLlChange() {
        return llChange;
    }
}
