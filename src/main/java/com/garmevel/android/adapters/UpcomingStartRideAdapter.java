/*
 * Supplies a view pager with one start fragment per upcoming ride, chosen by each ride's driving
 * mode. The list is held by reference and read on every getItem and getCount call, so the page
 * count follows its current size.
 */
package com.garmevel.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garmevel.android.fragments.DriverStartFragment;
import com.garmevel.android.fragments.RiderStartFragment;
import com.garmevel.android.models.UpcomingRidesModel;

import java.util.List;

public class UpcomingStartRideAdapter extends FragmentStatePagerAdapter {
    List<UpcomingRidesModel> upcomingRidesModelList;

    public UpcomingStartRideAdapter(FragmentManager fm, List<UpcomingRidesModel> upcomingRidesModelList) {
        super(fm);
        this.upcomingRidesModelList = upcomingRidesModelList;
    }

    @Override
    public Fragment getItem(int position) {
        UpcomingRidesModel upcomingRidesModel = upcomingRidesModelList.get(position);
        // Only driving mode 1 gets the rider fragment; any other value, including 0, falls through
        // to the driver fragment.
        if (upcomingRidesModel.getDrivingMode() == 1)
            return RiderStartFragment.newInstance(upcomingRidesModel);
        else
            return DriverStartFragment.newInstance(upcomingRidesModel);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, but getItem still assumes a non-null list and an in-range
        // position.
        return upcomingRidesModelList == null ? 0 : upcomingRidesModelList.size();
    }
}
