/*
 * Implements every AttendeeListener callback as an empty method, so callers can hold a listener
 * that is never null and simply ignore each event. The list and query arguments are discarded
 * unread.
 */
package com.teldetia.android.fragments.empty.listeners;

import com.teldetia.android.fragments.listeners.AttendeeListener;
import com.teldetia.android.models.CheckedIn;
import com.teldetia.android.models.Registration;

import java.util.List;

public class AttendeeEmptyListener implements AttendeeListener {

    @Override
    public void onDataStartLoading() {
        // no-op
    }

    @Override
    public void onDataLoaded() {
        // no-op
    }

    @Override
    public void onDataLoadingError(String pErrorMessage) {
        // no-op
    }

    @Override
    public void onItemSelected(Registration pAttendee, List<Registration> pAttendees) {
        // no-op
    }

    @Override
    public void showItem(Registration pAttendee, List<Registration> pAttendees) {
        // no-op
    }

    @Override
    public void onCheckedStatusChanged(Registration pAttendee, CheckedIn pCheckIn) {
        // no-op
    }

    @Override
    public void onEmptyAllListReceived() {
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
