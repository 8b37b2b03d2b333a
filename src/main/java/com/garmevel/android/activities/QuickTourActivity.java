/*
 * Shows the app's quick-tour pages in a swipeable pager, with a circle indicator marking the
 * current page. The toolbar depends on the caller. When the launching intent carries fromScreen
 * "More", the toolbar shows only a back arrow. Otherwise it shows the tour title and a Skip action
 * that opens AddNewRouteActivity as a fresh task.
 */
package com.garmevel.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.garmevel.android.R;
import com.garmevel.android.adapters.QuickTourPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import io.fabric.sdk.android.Fabric;

public class QuickTourActivity extends CommonActivity {
    private ViewPager mViewPager;
    private QuickTourPagerAdapter adapter;
    private CirclePageIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_quick_tour);
        setToolbar();
        setUpView();
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            Bundle bundle = getIntent().getExtras();
            // Calling equalsIgnoreCase on the constant copes with a missing fromScreen value,
            // which simply compares unequal; no extras, or any value other than "More", takes the
            // Skip branch.
            if (bundle != null && "More".equalsIgnoreCase(bundle.getString("fromScreen"))) {
                toolbar.setNavigationIcon(R.drawable.ic_action_back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             onBackPressed();
                                                         }
                                                     }
                );
            } else {
                TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
                tvTitle.setText(getString(R.string.quick_tour));
                TextView tvRight = (TextView) findViewById(R.id.tvRight);
                tvRight.setText(R.string.skip);
                tvRight.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   Intent intent = new Intent(QuickTourActivity.this, AddNewRouteActivity.class);
                                                   // CLEAR_TASK together with NEW_TASK empties the
                                                   // current task before AddNewRouteActivity starts, so
                                                   // Back from the route screen does not return to the
                                                   // tour; finish closes this instance as well.
                                                   intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                   startActivity(intent);
                                                   finish();
                                               }
                                           }
                );

            }
        }

    }

    private void setUpView() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // Pages come from QuickTourPagerAdapter, which is given the support fragment manager.
        adapter = new QuickTourPagerAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        indicator = (CirclePageIndicator)
                findViewById(R.id.indicator);
        // The indicator is bound only after the pager has its adapter, because CirclePageIndicator
        // reads the page count from that adapter and rejects a pager without one.
        indicator.setViewPager(mViewPager);
    }
}
