/*
 * Shows a bare dialog with only the progress layout: no arguments, no listener and no buttons, so
 * closing it is up to whoever holds the instance.
 */
package com.teldetia.android.fragments.dialogs;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;

import com.teldetia.android.R;

public class ProgressDialog extends DialogFragment {

    /**
     * @return DialogFragment
     */
    public static ProgressDialog newInstance() {
        return new ProgressDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog gets its content, which
        // DialogFragment sets only after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return inflater.inflate(R.layout.dialog_progress, container, false);
    }

    /**
     * Swallows exceptions from super.show, printing only the stack trace.
     */
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
