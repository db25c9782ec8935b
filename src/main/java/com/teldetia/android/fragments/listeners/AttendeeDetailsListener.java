/*
 * Callback contract for an attendee detail screen that adds check-in changes and item selection to
 * the shared loading callbacks.
 */
package com.teldetia.android.fragments.listeners;

import com.teldetia.android.models.CheckedIn;
import com.teldetia.android.models.Registration;

public interface AttendeeDetailsListener extends BaseListener
{
    void onCheckedStatusChanged(Registration registration, CheckedIn checkedIn);

    void onItemSelected(Registration registration);

}
