/*
 * Callback that receives an event after it has been updated.
 */
package com.teldetia.android.utils;

import com.teldetia.android.models.Event;

public interface OnEventUpdateListener {

    void onEventUpdate(Event event);
}
