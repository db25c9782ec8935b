/*
 * Callback contract for an event list: loading callbacks plus update errors, item selection or
 * display, and search-view control.
 */
package com.teldetia.android.fragments.listeners;

import com.teldetia.android.models.Event;

public interface EventListener extends BaseListener
{
    void onDataUpdatingError(String errorMessage);

    void onItemSelected(Event event);

    void showItem(Event event);

    void setSearchQuery(String query);

    void closeSearchView();
}
