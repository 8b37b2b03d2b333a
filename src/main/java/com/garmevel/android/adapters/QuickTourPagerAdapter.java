/*
 * Feeds a view pager ten quick-tour pages. Each page is a new QuickTourFragment whose arguments
 * carry the caption and image at the same index of text and imageResId. Because this extends
 * FragmentStatePagerAdapter, pages that are dropped are later rebuilt through getItem, each time
 * as a fresh fragment.
 */
package com.garmevel.android.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garmevel.android.R;
import com.garmevel.android.fragments.QuickTourFragment;

public class QuickTourPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    /**
     * getCount returns this field, and the two arrays hold ten entries each, so only positions 0
     * to 9 have a caption and an image.
     */
    public int totalPage = 10;

    private String[] text = {
            "setup one route or multiple routes e.g. to work, to events or intercity travel",
            "create your own ride sharing community for each route by inviting the suggested matches",
            "safety first : irrespective of who sends the invite, both members are required to confirm to share else simply decline",
            "set your schedule for different routes for others on your circle to see and share rides : be a driver or rider",
            "or select available members in your circle - who have setup their schedule to share rides",
            "share ride - spend or earn based on shared distance",
            "share ride - spend or earn based on shared distance",
            "pay when you get in vehicle to start ride",
            "driver gets paid in couple of days",
            "updates on upcoming rides, savings and new members"
    };

    private int[] imageResId = {R.drawable.quick_tour_1, R.drawable.quick_tour_2,
            R.drawable.quick_tour_3, R.drawable.quick_tour_4, R.drawable.quick_tour_5,
            R.drawable.quick_tour_6, R.drawable.quick_tour_7, R.drawable.quick_tour_8,
            R.drawable.quick_tour_9, R.drawable.quick_tour_10};

    public QuickTourPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment receives its content through the title and imageResId keys of its arguments
        // bundle.
        Fragment fragment = QuickTourFragment.newInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("title", text[position]);
        bundle.putInt("imageResId", imageResId[position]);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return totalPage;
    }
}
