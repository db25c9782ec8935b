package com.teldetia.android.utils.empty.listeners;

import com.teldetia.android.utils.OnSearchQueryListener;

/**
 * Empty OnSearchQueryListener to be used as a default callback
 */
public class OnSearchQueryEmptyListener implements OnSearchQueryListener {
    /**
     * Submitted queries are ignored, so search can run with no consumer.
     */
    @Override
    public void onSearchQuerySubmit(final String query) {
        // do nothing
    }

    @Override
    public void onSearchQueryClose() {
        // do nothing
    }
}
