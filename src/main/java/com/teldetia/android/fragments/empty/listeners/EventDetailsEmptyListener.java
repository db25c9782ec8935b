/*
 * Implements EventDetailsListener with empty callbacks, except that finishing a load, whether with
 * data or with an error, broadcasts ACTION_HIDE_PROGRESS locally. A progress indicator listening
 * for it is then cleared even with no real listener attached. onEventRefreshed and the start of
 * loading do nothing.
 */
package com.teldetia.android.fragments.empty.listeners;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.teldetia.android.app.Extras;
import com.teldetia.android.app.TeldeTiaApp;
import com.teldetia.android.fragments.listeners.EventDetailsListener;
import com.teldetia.android.models.Event;

public class EventDetailsEmptyListener implements EventDetailsListener {

    @Override
    public void onDataStartLoading() {
        // no-op
    }

    @Override
    public void onDataLoaded() {
        // hide the progress bar
        sendHideProgressBroadcast();
    }

    @Override
    public void onDataLoadingError(String pErrorMessage) {
        // hide the progress bar
        sendHideProgressBroadcast();
    }

    @Override
    public void onEventRefreshed(Event pEvent) {
        // no-op
    }

    /**
     * Sends a local broadcast that carries only the action. It relies on the application context
     * from TeldeTiaApp, so it needs no activity.
     */
    private void sendHideProgressBroadcast() {
        Context ctx = TeldeTiaApp.getInstance().getApplicationContext();

        Intent intent = new Intent();
        intent.setAction(Extras.ACTION_HIDE_PROGRESS);

        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }
}
