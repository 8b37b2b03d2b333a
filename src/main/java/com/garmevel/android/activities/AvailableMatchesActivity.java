/*
 * Shows matches handed over in the intent. Nothing is fetched here: onCreate sets the layout and
 * toolbar, then gives the raw string extra straight to AvailableMatchesListAdapter, which fills
 * the ListView.
 */
package com.garmevel.android.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevel.android.R;
import com.garmevel.android.adapters.AvailableMatchesListAdapter;

/**
 * Lists the members found by AvailableSharingActivity. The "availableSharing" extra is the JSON
 * array of matches as the server sent it; the adapter parses it.
 */
public class AvailableMatchesActivity extends CommonActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_matches);

        setToolbar();

        ListView lvAvailableMatches = (ListView) findViewById(R.id.lvAvailableMatches);
        // getStringExtra returns null when the extra is absent, and that null goes to the adapter
        // unchanged.
        lvAvailableMatches.setAdapter(new AvailableMatchesListAdapter(this, getIntent().getStringExtra("availableSharing")));
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setText(R.string.available_matches);
            // The back arrow just calls onBackPressed, returning to the screen that started this
            // one.
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Both right-hand toolbar slots are hidden, but only when the toolbar exists.
            ImageView ivRight = (ImageView) findViewById(R.id.ivRight);
            ivRight.setVisibility(View.GONE);
            TextView tvRight = (TextView) findViewById(R.id.tvRight);
            tvRight.setVisibility(View.GONE);
        }
    }
}
