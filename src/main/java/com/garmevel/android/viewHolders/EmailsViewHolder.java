/*
 * Finds the date, user name and description views of one row once, at creation, so binding a
 * recycled row reuses them.
 */
package com.garmevel.android.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garmevel.android.R;

public class EmailsViewHolder extends RecyclerView.ViewHolder {

    private TextView tvDate;
    private TextView tvUserName;
    private TextView tvDescription;

    public EmailsViewHolder(View itemView) {
        super(itemView);

        // findViewById returns null when the row layout lacks an id, and the getter then returns
        // that null.
        tvDate = (TextView) itemView.findViewById(R.id.tvDate);
        tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
        tvDescription = (TextView) itemView.findViewById(R.id.tvDescription);
    }

    public TextView getTvDate() {
        return tvDate;
    }

    public TextView getTvUserName() {
        return tvUserName;
    }

    public TextView getTvDescription() {
        return tvDescription;
    }
}
