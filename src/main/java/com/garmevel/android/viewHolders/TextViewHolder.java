/*
 * Holds the date label of one RecyclerView row, found once in the constructor; after setTvDate,
 * getTvDate returns the replacement view instead of the row's own label.
 */
package com.garmevel.android.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garmevel.android.R;

public class TextViewHolder extends RecyclerView.ViewHolder {
    private TextView tvDate;

    public TextViewHolder(View convertView) {
        super(convertView);
        this.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
    }

    public TextView getTvDate() {
        return tvDate;
    }

    public void setTvDate(TextView tvDate) {
        this.tvDate = tvDate;
    }
}
