package com.teldetia.android.utils.empty.listeners;

import com.teldetia.android.utils.OnRefreshActionListener;

/**
 * Empty OnRefreshActionListener to be used as a default callback
 */
public class OnRefreshActionEmptyListener implements OnRefreshActionListener {
    /**
     * Refresh requests are dropped and nothing is reloaded.
     */
    @Override
    public void onRefreshAction() {
        // do nothing
    }
}
