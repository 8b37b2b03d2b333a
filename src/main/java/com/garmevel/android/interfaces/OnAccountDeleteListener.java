/*
 * An empty interface; implementing it adds no methods to call.
 */
package com.garmevel.android.interfaces;

public interface OnAccountDeleteListener {
}
