/*
 * Callbacks from the extra attendee rows: a row tap and a check-in icon tap, each carrying the
 * row's Registration.
 */
package com.teldetia.android.adapters.listeners;

import com.teldetia.android.models.Registration;

public interface ExtraAttendeeListListener {

    void onItemClick(Registration registration);

    void onChangeCheckStatus(Registration registration);
}
