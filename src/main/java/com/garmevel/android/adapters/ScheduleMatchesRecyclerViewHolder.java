/*
 * Holds one row whose content is a nested, horizontally scrolling RecyclerView, found by its
 * recyclerView id in the inflated layout. The constructor sets the layout manager and fixed size
 * and leaves the adapter null. The parent adapter supplies the nested adapter when it binds the
 * row.
 */
package com.garmevel.android.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garmevel.android.R;

public class ScheduleMatchesRecyclerViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = ScheduleMatchesRecyclerViewHolder.class.getName();

    private RecyclerView recyclerView;

    public ScheduleMatchesRecyclerViewHolder(View itemView) {
        super(itemView);

        recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(null);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
