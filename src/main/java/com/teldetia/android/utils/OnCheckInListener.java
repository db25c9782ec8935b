/*
 * Callback reporting a registration together with its new check-in state.
 */
package com.teldetia.android.utils;

import com.teldetia.android.models.CheckedIn;
import com.teldetia.android.models.Registration;

public interface OnCheckInListener {

    void onCheckedStatusChanged(Registration registration, CheckedIn checkedIn);
}
