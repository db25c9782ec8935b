/*
 * Implements AttendeeDetailsListener with no-op callbacks, except that both ends of loading,
 * success or error, broadcast ACTION_HIDE_PROGRESS through LocalBroadcastManager. This lets any
 * progress indicator listening for that action be hidden even when no real listener is attached.
 * The start, selection and check-status callbacks do nothing.
 */
package com.teldetia.android.fragments.empty.listeners;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.teldetia.android.app.Extras;
import com.teldetia.android.app.TeldeTiaApp;
import com.teldetia.android.fragments.listeners.AttendeeDetailsListener;
import com.teldetia.android.models.CheckedIn;
import com.teldetia.android.models.Registration;

public class AttendeeDetailsEmptyListener implements AttendeeDetailsListener {

    @Override
    public void onDataLoaded() {
        sendHideProgressBroadcast();
    }

    @Override
    public void onDataLoadingError(String pErrorMessage) {
        sendHideProgressBroadcast();
    }

    @Override
    public void onDataStartLoading() {
        // no-op
    }

    @Override
    public void onItemSelected(Registration pAttendee) {
        // no-op
    }

    @Override
    public void onCheckedStatusChanged(Registration pAttendee, CheckedIn pCheckIn) {
        // no-op
    }

    /**
     * Uses the application context from TeldeTiaApp, so it works with no activity at hand. The
     * intent carries only the action, no extras, and reaches local receivers only.
     */
    private void sendHideProgressBroadcast() {
        Context ctx = TeldeTiaApp.getInstance().getApplicationContext();

        Intent intent = new Intent();
        intent.setAction(Extras.ACTION_HIDE_PROGRESS);

        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }
}
