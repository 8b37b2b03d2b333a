/*
 * Lets a ride screen reload and toggle its refresh indicator.
 */
package com.garmevel.android.interfaces;

public interface OnRideStatusChangeListener {

    void refresh();

    void showRefresh();

    void hideRefresh();
}
