/*
 * Supplies the three pages of the splash pager: the sign-up fragment at position 0, the second
 * walk-through fragment at 1, and a YouTube player fragment at 2. The last is created from its
 * class name through Fragment.instantiate. Each getItem call builds a new fragment, and the state
 * pager adapter decides when pages are created and destroyed.
 */
package com.garmevel.android.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garmevel.android.fragments.SignUpFragment;
import com.garmevel.android.fragments.WalkThroughFragment2;
import com.garmevel.android.fragments.YoutubePlayerFragment;

public class SplashViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The pager asks for positions 0 to totalPage - 1; a position outside the three cases gets the
     * blank Fragment created at the start of getItem.
     */
    public int totalPage = 3;

    public final int WALK_THROUGH_FRAGMENT_1 = 0;
    public final int WALK_THROUGH_FRAGMENT_2 = 1;
    public final int WALK_THROUGH_FRAGMENT_3 = 2;
    private Context context;

    public SplashViewPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new Fragment();

        switch (position) {
            case WALK_THROUGH_FRAGMENT_1:
                fragment = SignUpFragment.newInstance(context);
                break;
            case WALK_THROUGH_FRAGMENT_2:
                fragment = WalkThroughFragment2.newInstance(context);
                break;
            case WALK_THROUGH_FRAGMENT_3:
                fragment = Fragment.instantiate(context, YoutubePlayerFragment.class.getName());
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return totalPage;
    }
}
