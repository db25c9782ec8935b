/*
 * A no-op ChooseDateTimeListener; ChooseDateTimeDialog uses it when its activity lacks the
 * interface and after detach, and the final method keeps subclasses from reacting.
 */
package com.teldetia.android.fragments.empty.listeners;

import com.teldetia.android.fragments.listeners.ChooseDateTimeListener;
import com.teldetia.android.models.DateTime;

public class ChooseDateTimeEmptyListener implements ChooseDateTimeListener {

    @Override
    public final void onDateTimeSelected(DateTime pDateTime) {
        // no-op
    }
}
