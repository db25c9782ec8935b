/*
 * Callback fired when a refresh is requested, carrying no data.
 */
package com.teldetia.android.utils;

public interface OnRefreshActionListener {

    void onRefreshAction();
}
