/*
 * Wraps a row containing a nested RecyclerView, set to a horizontal LinearLayoutManager with no
 * adapter, so a caller can later attach an adapter through getRecyclerView to fill the strip.
 */
package com.garmevel.android.viewHolders;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garmevel.android.R;

public class HomeUpcomingRidesViewHolder extends RecyclerView.ViewHolder {
    private final String TAG = this.getClass().getName();

    private RecyclerView recyclerView;

    public HomeUpcomingRidesViewHolder(View itemView) {
        super(itemView);
        this.recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // A null adapter keeps the strip empty until one is supplied.
        this.recyclerView.setAdapter(null);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
