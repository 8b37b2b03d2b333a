/*
 * Pager page that only inflates the add-member grid item layout; it reads no arguments and binds
 * no data, keeping the inflated view in a field.
 */
package com.garmevel.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmevel.android.R;

public class AddMembersPagerFragment extends Fragment {
    //<editor-fold desc="Fields">
    private final String TAG = getClass().getName();
    private int position;
    private View view;
    //</editor-fold>

    public AddMembersPagerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the pager container.
        view = inflater.inflate(R.layout.add_member_grid_item, container, false);
        return view;
    }
}
