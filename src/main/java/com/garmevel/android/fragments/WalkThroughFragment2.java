/*
 * Provides one static walkthrough page that holds no state: newInstance only constructs it, and
 * onCreateView inflates the layout and returns it without binding any listeners.
 */
package com.garmevel.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmevel.android.R;

/**
 * Second walkthrough page: a picture and a few lines on how sharing rides works. Its content is
 * all in the layout.
 */
public class WalkThroughFragment2 extends Fragment {

    /**
     * The context is not kept; the page needs no arguments.
     */
    public static Fragment newInstance(Context context) {

        return new WalkThroughFragment2();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_walkthrough2, container, false);
    }
}
