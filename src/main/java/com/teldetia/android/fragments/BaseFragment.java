/*
 * Shared base for the fragments: it exposes the ApiManager singleton and builds two check-in
 * dialogs, a forced-retry prompt and a status-mismatch notice, from string resources. Each dialog
 * is shown on the fragment manager under a tag from the implemented Const interface, and nothing
 * is shown while the fragment has no activity.
 */
package com.teldetia.android.fragments;

import android.app.Fragment;

import com.teldetia.android.R;
import com.teldetia.android.api.ApiManager;
import com.teldetia.android.api.abstracts.ErrorResponse;
import com.teldetia.android.app.Const;
import com.teldetia.android.fragments.dialogs.ForceCheckDialog;
import com.teldetia.android.fragments.dialogs.InformationDialog;
import com.teldetia.android.models.CheckedIn;
import com.teldetia.android.models.Registration;

public abstract class BaseFragment extends Fragment implements Const {

	public ApiManager getApiManager() {
		return ApiManager.getInstance();
	}

	protected void showForceCheckInDialog(Registration registration, ErrorResponse error, ForceCheckDialog.OnConfirmListener listener) {
		if (getActivity() != null) {
			// Combines the error's two texts with the action being attempted: check-out if the
			// registration is currently checked in, otherwise check-in.
			String message = getString(R.string.check_no_access_error, error.getMessage(), error.getExtraErrorMessage(),
					getString(registration.isCheckedIn() ? R.string.check_out_status : R.string.check_in_status));
			ForceCheckDialog dialog = ForceCheckDialog.newInstance(registration, message);
			dialog.setListener(listener);
			dialog.show(getFragmentManager(), FORCE_CHECK_TAG);
		}
	}

	protected void showStatusMismatchInfoDialog(Registration registration, CheckedIn checkedIn) {
		if (getActivity() != null) {
			String message = getString(R.string.check_status_mismatch_error, registration.getName(),
					getString(checkedIn.isCheckedIn() ? R.string.checked_in_status : R.string.checked_out_status));
			InformationDialog.newInstance(message).show(getFragmentManager(), INFO_TAG);
		}
	}
}
