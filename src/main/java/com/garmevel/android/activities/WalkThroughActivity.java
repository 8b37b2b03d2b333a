/*
 * Entry screen that sends signed-in users straight to HomeScreenActivity and otherwise shows
 * swipeable walkthrough pages with a circle page indicator. Crash reporting starts before that
 * check, and each resume re-enables Firebase Messaging auto-init until a push token is recorded as
 * sent. Activity results are passed down to the attached fragments, and back presses on the third
 * page go through the YouTube player fragment.
 */
package com.garmevel.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.garmevel.android.R;
import com.garmevel.android.adapters.SplashViewPagerAdapter;
import com.garmevel.android.fragments.YoutubePlayerFragment;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import io.fabric.sdk.android.Fabric;

public class WalkThroughActivity extends FragmentActivity {

    private CirclePageIndicator indicator;

    private SplashViewPagerAdapter adapter;

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the login check so crash reporting covers both paths.
        Fabric.with(this, new Crashlytics());
        // A signed-in user goes straight on to the home screen.
        if (new SharedPreferenceManager(this).getBooleanValue("isUserLoggedIn")) {
            startActivity(new Intent(this, HomeScreenActivity.class));
            finish();
            // Returning here skips setContentView and setUpView, so mViewPager and adapter stay
            // null on this path.
            return;
        }
        setContentView(R.layout.walkthrough);
        setUpView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(this);
        // Auto-init lets Firebase Messaging fetch a registration token; it is left alone once the
        // token has been reported as sent.
        if (!sharedPreferenceManager.hasSentPushNotificationToken()) {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        }
    }

    private void setUpView() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        adapter = new SplashViewPagerAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forward the result to every attached fragment
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            // The fragment list can hold null slots, hence the check.
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }


    }

    @Override
    public void onBackPressed() {
        int currentItem = mViewPager.getCurrentItem();
        // On the video page the screen is left only when no video is playing, and the fragment's
        // own onBackPressed is called either way. Every other page uses the normal back handling.
        if (currentItem == adapter.WALK_THROUGH_FRAGMENT_3) {
            YoutubePlayerFragment youtubePlayerFragment = (YoutubePlayerFragment) adapter.getItem(adapter.WALK_THROUGH_FRAGMENT_3);
            if(!youtubePlayerFragment.isVideoPlaying()){
                super.onBackPressed();
            }
            youtubePlayerFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

}
