/*
 * Checks where the launcher screen leads: with no stored login, the walkthrough opens on its first
 * page with both sign buttons shown, and with the logged-in flag set it starts the home screen
 * right away.
 */
package com.garmevel.android;

import android.support.v4.view.ViewPager;

import com.garmevel.android.activities.HomeScreenActivity;
import com.garmevel.android.activities.WalkThroughActivity;
import com.garmevel.android.utilities.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    @Test
    public void launcherOpensOnTheSignUpPage() {
        WalkThroughActivity activity = Robolectric.buildActivity(WalkThroughActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.btnSignUp).isShown());
        assertTrue(activity.findViewById(R.id.btnSignIn).isShown());
    }

    @Test
    public void signedInUserGoesOnToHome() {
        // Set before the activity is built, because the flag is read while setup runs the
        // activity.
        new SharedPreferenceManager(RuntimeEnvironment.getApplication()).setBooleanValue("isUserLoggedIn", true);
        WalkThroughActivity activity = Robolectric.buildActivity(WalkThroughActivity.class).setup().get();
        assertEquals(HomeScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
