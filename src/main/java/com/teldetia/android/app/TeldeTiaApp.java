/*
 * Application subclass that publishes itself as a process-wide singleton in onCreate and holds a
 * shared Picasso image loader. It also keeps the last event id, checked flag and selected tab of
 * the event details screen in static fields, reached through getInstance().
 */
package com.teldetia.android.app;

import android.app.Application;

import com.squareup.picasso.Picasso;

public class TeldeTiaApp extends Application {

    private static TeldeTiaApp INSTANCE;
    /**
     * Static, so the value persists across activities but is lost when the process dies.
     * INVALID_ID_VALUE means no event is stored yet.
     */
    private static int mEventDetailsEventId = Const.INVALID_ID_VALUE;
    private static boolean mEventDetailsIsChecked;
    private static int mEventDetailsSelectedTabPosition;
    private Picasso mPicasso;

    /**
     * Returns null before onCreate has assigned INSTANCE.
     */
    public static synchronized TeldeTiaApp getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        INSTANCE = this;

        // The loader is taken once from the application context and kept for the app's lifetime,
        // so callers can use getPicasso without a Context.
        mPicasso = Picasso.with(getApplicationContext());
    }

    public Picasso getPicasso() {
        return mPicasso;
    }

    public int getEventDetailsEventId() {
        return mEventDetailsEventId;
    }

    public boolean getEventDetailsIsChecked() {
        return mEventDetailsIsChecked;
    }

    public void setEventDetailsEventId(int eventId) {
        mEventDetailsEventId = eventId;
    }

    public void setEventDetailsIsChecked(boolean isChecked) {
        mEventDetailsIsChecked = isChecked;
    }

    public int getEventDetailsSelectedTabPosition() {
        return mEventDetailsSelectedTabPosition;
    }

    public void setEventDetailsSelectedTabPosition(int selectedTabPosition) {
        mEventDetailsSelectedTabPosition = selectedTabPosition;
    }
}
