/*
 * Single no-argument callback that implementers run when onLoadMore is called.
 */
package com.garmevel.android.interfaces;

public interface OnLoadMoreListener {

    void onLoadMore();
}
