/*
 * Holds a nested RecyclerView found in the row and sets it to lay items out horizontally in normal
 * order, so the row becomes a sideways strip whose adapter a caller attaches later.
 */
package com.garmevel.android.viewHolders;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garmevel.android.R;

public class CirclesConfirmedMembersViewHolder extends RecyclerView.ViewHolder {
    private final String TAG = this.getClass().getName();

    private RecyclerView recyclerView;

    public CirclesConfirmedMembersViewHolder(View itemView) {
        super(itemView);
        this.recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // No adapter at first, so the strip stays empty until one is set.
        this.recyclerView.setAdapter(null);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
