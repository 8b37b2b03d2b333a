/*
 * Reports a Stripe Source to delete and whether it is the default.
 */
package com.garmevel.android.interfaces;

import com.stripe.android.model.Source;

public interface OnSourceDeleteListener {

    void onSourceDelete(Source source, boolean isDefault);
}
