/*
 * The OnConfirmListener that ForceCheckDialog uses when no listener was set and the activity does
 * not implement one, and after onDetach. Both methods are final and empty, so confirm and cancel
 * presses are ignored.
 */
package com.teldetia.android.fragments.empty.listeners;

import com.teldetia.android.fragments.dialogs.ForceCheckDialog;
import com.teldetia.android.models.Registration;

public class ForceCheckEmptyListener implements ForceCheckDialog.OnConfirmListener {

    @Override
    public final void onForceCheckConfirm(Registration pAttendee) {
        // no-op
    }

    @Override
    public final void onForceCheckCancel() {
        // no-op
    }
}
