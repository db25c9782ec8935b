/*
 * Callback for a search field: submitted text, or closing the search.
 */
package com.teldetia.android.utils;

public interface OnSearchQueryListener {

    void onSearchQuerySubmit(String searchedText);

    void onSearchQueryClose();
}
