/*
 * Reports the Stripe Source that should become the new default.
 */
package com.garmevel.android.interfaces;

import com.stripe.android.model.Source;

public interface OnDefaultSourceChangeListener {

    void setNewDefaultSource(Source source);
}
