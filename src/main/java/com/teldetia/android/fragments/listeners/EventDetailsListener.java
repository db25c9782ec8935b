/*
 * Loading callbacks plus a notice that carries a freshly refreshed Event.
 */
package com.teldetia.android.fragments.listeners;

import com.teldetia.android.models.Event;

public interface EventDetailsListener extends BaseListener
{
    void onEventRefreshed(Event event);
}
