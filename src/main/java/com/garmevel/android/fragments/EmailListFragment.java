/*
 * Shows an emails list screen inside HomeScreenActivity. onCreateView inflates the layout and
 * keeps the activity as context along with a preferences manager. Each onResume then sets the
 * host's toolbar and prepares the recycler view, so the host must be a HomeScreenActivity.
 */
package com.garmevel.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmevel.android.R;
import com.garmevel.android.activities.HomeScreenActivity;
import com.garmevel.android.utilities.SharedPreferenceManager;

public class EmailListFragment extends Fragment implements View.OnClickListener {

    private final String TAG = CirclesFragment.class.getName();

    private View rootView;
    private Context mContext;
    private SharedPreferenceManager sharedPreferenceManager;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_email_list, container, false);
        mContext = getActivity();
        sharedPreferenceManager = new SharedPreferenceManager(mContext);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        initializeViews();
        setupRecyclerView();
    }

    /**
     * Casts the host to HomeScreenActivity and sets the toolbar with the emails title, the compose
     * icon and this fragment as click listener. Any other host fails here with ClassCastException.
     */
    private void initializeViews() {
        ((HomeScreenActivity) getActivity()).setToolbar(R.string.emails, false, R.drawable.compose, -1, this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
    }

    /**
     * Runs on every resume, so each time a new linear layout manager replaces the previous one.
     * Fixed size tells the recycler view that changes to its items do not resize it.
     */
    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(null);
    }

    @Override
    public void onClick(View view) {

    }
}
