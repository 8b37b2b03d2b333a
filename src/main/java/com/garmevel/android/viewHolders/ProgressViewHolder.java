/*
 * Wraps a row holding a progress bar, found once by id at creation.
 */
package com.garmevel.android.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.garmevel.android.R;

/**
 * Footer row shown while the next page loads.
 */
public class ProgressViewHolder extends RecyclerView.ViewHolder {

    /**
     * Public, so adapters show or hide the bar directly.
     */
    public ProgressBar progressBar;

    public ProgressViewHolder(View itemView) {
        super(itemView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
    }
}
