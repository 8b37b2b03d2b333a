/*
 * Caches the views of one payment card row so an adapter can fill them and attach listeners on
 * bind: last four digits, expiry, check mark, card type image, the RelativeLayout holder and a
 * LinearLayout delete area. Only getters are offered, so the references stay those found at
 * construction.
 */
package com.garmevel.android.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmevel.android.R;

public class PaymentMethodViewHolder extends RecyclerView.ViewHolder {

    private TextView tvCardLast4Digits;
    private TextView tvExpiry;
    private ImageView ivCheck;
    private RelativeLayout rlCardHolder;
    private LinearLayout llDelete;
    private ImageView ivCardType;


    public PaymentMethodViewHolder(View itemView) {
        super(itemView);

        tvCardLast4Digits = (TextView) itemView.findViewById(R.id.tvCardLast4Digits);
        tvExpiry = (TextView) itemView.findViewById(R.id.tvExpiry);
        // Because the holder is reused across rows, whatever an adapter sets on the check image
        // stays until the next bind sets it again.
        ivCheck = (ImageView) itemView.findViewById(R.id.ivCheck);
        rlCardHolder = (RelativeLayout) itemView.findViewById(R.id.rlCardHolder);
        llDelete = (LinearLayout) itemView.findViewById(R.id.llDelete);
        ivCardType = (ImageView) itemView.findViewById(R.id.ivCardType);

    }

    public TextView getTvCardLast4Digits() {
        return tvCardLast4Digits;
    }

    public TextView getTvExpiry() {
        return tvExpiry;
    }

    public ImageView getIvCheck() {
        return ivCheck;
    }

    public RelativeLayout getRlCardHolder() {
        return rlCardHolder;
    }

    public LinearLayout getLlDelete() {
        return llDelete;
    }

    public ImageView getIvCardType() {
        return ivCardType;
    }
}
