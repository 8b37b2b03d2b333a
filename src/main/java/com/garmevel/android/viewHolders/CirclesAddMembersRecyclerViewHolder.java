/*
 * Wraps a row whose content is a nested RecyclerView set to scroll horizontally, so an outer list
 * can show an inner strip of items supplied later through getRecyclerView.
 */
package com.garmevel.android.viewHolders;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garmevel.android.R;

public class CirclesAddMembersRecyclerViewHolder extends RecyclerView.ViewHolder {
    private final String TAG = this.getClass().getName();

    private RecyclerView recyclerView;

    public CirclesAddMembersRecyclerViewHolder(View itemView) {
        super(itemView);
        this.recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Starts with no adapter, so the strip shows nothing until a caller attaches one.
        this.recyclerView.setAdapter(null);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
