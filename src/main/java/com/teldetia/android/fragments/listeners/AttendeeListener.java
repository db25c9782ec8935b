/*
 * Callback contract for an attendee list screen. It adds check-in changes, showing or selecting an
 * item together with its surrounding list, an empty-list signal and search-view control to the
 * loading callbacks.
 */
package com.teldetia.android.fragments.listeners;

import com.teldetia.android.models.CheckedIn;
import com.teldetia.android.models.Registration;

import java.util.List;

public interface AttendeeListener extends BaseListener
{

    void onCheckedStatusChanged(Registration registration, CheckedIn checkedIn);

    void showItem(Registration registration, List<Registration> registrations);

    void onItemSelected(Registration registration, List<Registration> registrations);

    void onEmptyAllListReceived();

    void setSearchQuery(String query);

    void closeSearchView();
}
