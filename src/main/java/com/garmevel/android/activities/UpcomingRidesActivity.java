/*
 * Shows the user's upcoming rides as a vertical list grouped under date headers, reading them from
 * a DashboardModel cached in shared preferences under the key "dashboardModel" instead of fetching
 * them. onCreate inflates the layout and calls initializeViews, which sets up the toolbar and then
 * hands getItems' mixed list of date headers and rides to UpcomingRidesRecyclerViewAdapter. The
 * list is built once, so it does not change while the screen stays open.
 */
package com.garmevel.android.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevel.android.R;
import com.garmevel.android.adapters.UpcomingRidesRecyclerViewAdapter;
import com.garmevel.android.models.DashboardModel;
import com.garmevel.android.utilities.DateUtil;
import com.garmevel.android.utilities.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class UpcomingRidesActivity extends CommonActivity {

    private RecyclerView recyclerView;
    private SharedPreferenceManager sharedPreferenceManager;
    private DashboardModel dashboardModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_upcoming_rides_layout);
        initializeViews();
    }

    /**
     * Titles the bar with the upcoming-rides string, makes the back icon behave like the system
     * back button, and hides both right-side toolbar widgets. Nothing is set up when the layout
     * has no toolbar.
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            TextView textView = (TextView) findViewById(R.id.tvTitle);
            textView.setText(R.string.upcoming_rides);

            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpcomingRidesActivity.this.onBackPressed();
                }
            });

            ImageView imageView = (ImageView) findViewById(R.id.ivRight);
            imageView.setVisibility(View.GONE);
            TextView tvRight = (TextView) findViewById(R.id.tvRight);
            tvRight.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after setContentView so findViewById can see the inflated views; the adapter is
     * given the finished list from getItems.
     */
    private void initializeViews() {
        setToolbar();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        UpcomingRidesRecyclerViewAdapter adapter = new UpcomingRidesRecyclerViewAdapter(this, getItems());
        recyclerView.setAdapter(adapter);
    }

    // Builds a flat list where each distinct ride date is followed by the rides on that date
    private List<Object> getItems() {
        List<Object> items = new ArrayList<>();
        sharedPreferenceManager = new SharedPreferenceManager(this);
        dashboardModel = sharedPreferenceManager.getObject("dashboardModel", DashboardModel.class);
        // When no model is stored, or it has no ride list, the returned list stays empty and the
        // screen shows no rows.
        if (dashboardModel != null) {
            List<DashboardModel.UpcomingRides> upcomingRides = dashboardModel.getUpcomingRides();
            if (upcomingRides != null) {
                DateUtil dateUtil = new DateUtil();
                ArrayList<Long> dates = new ArrayList<>();
                for (DashboardModel.UpcomingRides upcomingRide : upcomingRides) {
                    // Dates are compared as millisecond values from DateUtil, but the header added
                    // is the ride's raw date. Headers appear in first-seen order and rides are not
                    // reordered: rides dated A, A, B, A give A, ride, ride, B, ride, ride, so the
                    // last A ride sits under B's header.
                    if (!dates.contains(dateUtil.getTimeInMillisFromTimeStamp(upcomingRide.getDate()))) {
                        items.add(upcomingRide.getDate());
                        dates.add(dateUtil.getTimeInMillisFromTimeStamp(upcomingRide.getDate()));
                    }
                    items.add(upcomingRide);
                }
            }
        }
        return items;
    }
}
