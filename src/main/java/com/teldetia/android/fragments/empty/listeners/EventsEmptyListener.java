/*
 * Implements each EventListener callback as an empty method. onDataLoaded, onDataLoadingError,
 * onItemSelected and showItem are final, so a subclass can override only onDataStartLoading,
 * onDataUpdatingError, setSearchQuery and closeSearchView.
 */
package com.teldetia.android.fragments.empty.listeners;

import com.teldetia.android.fragments.listeners.EventListener;
import com.teldetia.android.models.Event;

public class EventsEmptyListener implements EventListener {

    @Override
    public void onDataStartLoading() {
        // no-op
    }

    @Override
    public final void onDataLoaded() {
        // no-op
    }

    @Override
    public final void onDataLoadingError(String pErrorMsg) {
        // no-op
    }

    @Override
    public void onDataUpdatingError(String pErrorMsg) {
        // no-op
    }

    @Override
    public final void onItemSelected(Event pEvent) {
        // no-op
    }

    @Override
    public final void showItem(Event pEvent) {
        // no-op
    }

    @Override
    public void setSearchQuery(String pQuery) {
        // no-op
    }

    @Override
    public void closeSearchView() {
        // no-op
    }
}
