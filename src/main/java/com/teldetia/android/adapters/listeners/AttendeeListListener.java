/*
 * Adds a check-status callback for a Registration to the generic list callbacks.
 */
package com.teldetia.android.adapters.listeners;

import com.teldetia.android.models.Registration;

public interface AttendeeListListener extends BaseListListener<Registration> {

    void onChangeCheckedStatus(Registration registration);
}
