/*
 * Shows one quick-tour page whose title and image come from the fragment's arguments. The view is
 * inflated in onCreateView and filled on each resume; with no arguments it stays as inflated.
 */
package com.garmevel.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevel.android.R;

public class QuickTourFragment extends Fragment {

    private ViewGroup view;
    private TextView tvTitle;
    private ImageView ivTours;

    /**
     * Returns a new instance without arguments; "title" and "imageResId" must be set on it before
     * it resumes for the page to be filled.
     */
    public static Fragment newInstance(Context context) {

        return new QuickTourFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = (ViewGroup) inflater.inflate(R.layout.fragment_quick_tour, container, false);

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        Bundle args = getArguments();

        if (args != null) {

            tvTitle = (TextView) view.findViewById(R.id.tvTitle);

            tvTitle.setText(args.getString("title"));

            ivTours = (ImageView) view.findViewById(R.id.ivTour);

            // A missing "imageResId" reads as 0, and getDrawable throws
            // Resources.NotFoundException for any id that is not a drawable.
            ivTours.setBackgroundDrawable(getResources().getDrawable(args.getInt("imageResId")));
        }
    }

}
