package com.teldetia.android.utils.simple.listeners;

import com.google.android.material.tabs.TabLayout;

/**
 * No-op TabLayout listener, so a caller overrides only the callbacks it needs.
 */
public class SimpleOnTabSelectedListener implements TabLayout.OnTabSelectedListener {

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // no-op
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // no-op
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // no-op
    }
}
