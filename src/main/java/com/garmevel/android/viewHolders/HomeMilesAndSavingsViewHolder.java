/*
 * Holds the six text views of one summary row: ride count, shared miles, spent, earned, savings
 * and carbon offset. They are found once in the inflated layout, so an adapter only has to set
 * their text.
 */
package com.garmevel.android.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garmevel.android.R;

public class HomeMilesAndSavingsViewHolder extends RecyclerView.ViewHolder {
    private TextView tvNumOfRides;
    private TextView tvSharedMiles;
    private TextView tvSpent;
    private TextView tvEarned;
    private TextView tvSavings;
    private TextView tvCarbonOffset;

    public HomeMilesAndSavingsViewHolder(View itemView) {
        super(itemView);

        tvNumOfRides = (TextView) itemView.findViewById(R.id.tvNumOfRides);
        tvSharedMiles = (TextView) itemView.findViewById(R.id.tvSharedMiles);
        // Earned is looked up before spent, unlike the field order. This has no effect because
        // each lookup is independent.
        tvEarned = (TextView) itemView.findViewById(R.id.tvEarned);
        tvSpent = (TextView) itemView.findViewById(R.id.tvSpent);
        tvSavings = (TextView) itemView.findViewById(R.id.tvSavings);
        tvCarbonOffset = (TextView) itemView.findViewById(R.id.tvCarbonOffset);

    }

    public TextView getTvNumOfRides() {
        return tvNumOfRides;
    }

    public TextView getTvSharedMiles() {
        return tvSharedMiles;
    }

    public TextView getTvSpent() {
        return tvSpent;
    }

    public TextView getTvEarned() {
        return tvEarned;
    }

    public TextView getTvSavings() {
        return tvSavings;
    }

    public TextView getTvCarbonOffset() {
        return tvCarbonOffset;
    }
}
