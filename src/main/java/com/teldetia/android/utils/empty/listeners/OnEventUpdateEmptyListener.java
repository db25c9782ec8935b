package com.teldetia.android.utils.empty.listeners;

import com.teldetia.android.models.Event;
import com.teldetia.android.utils.OnEventUpdateListener;

/**
 * Empty OnEventUpdateListener to be used as a default callback
 */
public class OnEventUpdateEmptyListener implements OnEventUpdateListener {
    /**
     * Ignores the event, so callers can notify without a null check.
     */
    @Override
    public void onEventUpdate(final Event event) {
        // do nothing
    }
}
