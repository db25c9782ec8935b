package com.teldetia.android.utils.empty.listeners;

import com.teldetia.android.models.CheckedIn;
import com.teldetia.android.models.Registration;
import com.teldetia.android.utils.OnCheckInListener;

/**
 * Empty OnCheckInListener to be used as a default callback
 */
public class OnCheckInEmptyListener implements OnCheckInListener {
    /**
     * Final, so subclasses cannot override it; callers can hold this in place of null and skip
     * checks.
     */
    @Override
    public final void onCheckedStatusChanged(Registration registration, CheckedIn checkedIn) {
        // do nothing
    }
}
