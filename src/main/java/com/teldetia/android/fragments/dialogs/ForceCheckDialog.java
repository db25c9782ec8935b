/*
 * Shows a confirm/cancel dialog that cannot be cancelled and can carry a Registration back to
 * whoever confirms. All newInstance overloads call the three-argument one, which puts message,
 * title and attendee into the arguments and retains the instance. The listener comes from
 * setListener if one was set, otherwise from the activity in onAttach, otherwise a no-op. onDetach
 * resets it to the no-op. onCreateView reads the arguments and routes both buttons to onClick,
 * which calls the listener and then dismisses.
 */
package com.teldetia.android.fragments.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.teldetia.android.R;
import com.teldetia.android.app.Extras;
import com.teldetia.android.fragments.empty.listeners.ForceCheckEmptyListener;
import com.teldetia.android.models.Registration;

public class ForceCheckDialog extends DialogFragment implements View.OnClickListener, Extras {

    /**
     * Argument keys for the message, the optional title and the optional attendee.
     */
    private static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_ATTENDEE = "EXTRA_ATTENDEE";

    /**
     * onAttach fills this only while it is still null, so a listener passed to setListener before
     * attaching takes priority over the activity.
     */
    private OnConfirmListener mListener;
    private Registration mAttendee;

    /**
     * @param pMessage String
     * @return DialogFragment
     */
    public static ForceCheckDialog newInstance(String pMessage) {
        // Without a title the title view keeps whatever visibility the layout gives it.
        return newInstance(null, pMessage, null);
    }

    /**
     * @param pTitle String
     * @param pMessage String
     * @return DialogFragment
     */
    public static ForceCheckDialog newInstance(String pTitle, String pMessage) {
        // The title goes in as the third argument of the full overload, after the attendee and the
        // message.
        return newInstance(null, pMessage, pTitle);
    }

    /**
     * @param pAttendee Attendee
     * @param pMessage String
     * @return DialogFragment
     */
    public static ForceCheckDialog newInstance(Registration pAttendee, String pMessage) {
        return newInstance(pAttendee, pMessage, null);
    }

    /**
     * @param pAttendee Attendee
     * @param pMessage String
     * @param pTitle String
     * @return DialogFragment
     */
    public static ForceCheckDialog newInstance(Registration pAttendee, String pMessage, String pTitle) {
        ForceCheckDialog frag = new ForceCheckDialog();
        // Back presses and outside touches do not close it, so only the two buttons end the
        // dialog.
        frag.setCancelable(false);

        Bundle args = new Bundle();
        args.putString(EXTRA_MESSAGE, pMessage);
        args.putString(EXTRA_TITLE, pTitle);
        // pAttendee may be null; onCreateView then reads null back, and that null is what
        // onForceCheckConfirm receives.
        args.putParcelable(EXTRA_ATTENDEE, pAttendee);
        frag.setArguments(args);
        // The fragment object is kept across activity recreation, so its fields survive with it.
        frag.setRetainInstance(true);

        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        mAttendee = getArguments().getParcelable(EXTRA_ATTENDEE);
        String message = getArguments().getString(EXTRA_MESSAGE);
        String title = getArguments().getString(EXTRA_TITLE);
        View layout = inflater.inflate(R.layout.dialog_force_check, container, false);

        // The title view is made visible and filled only when a title was supplied.
        if (title != null) {
            TextView titleTxt = layout.findViewById(R.id.force_check_title);
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText(title);
        }

        TextView messageTxt = layout.findViewById(R.id.force_check_message);
        messageTxt.setText(message);
        Button confirmBtn = layout.findViewById(R.id.force_check_confirm);
        confirmBtn.setOnClickListener(this);
        Button cancelBtn = layout.findViewById(R.id.force_check_cancel);
        cancelBtn.setOnClickListener(this);

        return layout;
    }

    /**
     * @param pListener OnConfirmListener
     */
    public void setListener(OnConfirmListener pListener) {
        // Call before show so the value is already non-null when onAttach runs and the activity is
        // not consulted.
        mListener = pListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (mListener == null)
            mListener = (activity instanceof OnConfirmListener)
                    ? (OnConfirmListener) activity
                    : new ForceCheckEmptyListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = new ForceCheckEmptyListener();
    }

    @Override
    public void onClick(View v) {
        // Cancel and any unknown id both report a cancel. Confirm passes mAttendee, which is null
        // for the overloads that take no Registration. Every branch dismisses afterwards.
        switch (v.getId()) {
            case R.id.force_check_cancel:
                mListener.onForceCheckCancel();
                dismiss();
                break;
            case R.id.force_check_confirm:
                mListener.onForceCheckConfirm(mAttendee);
                dismiss();
                break;
            default:
                mListener.onForceCheckCancel();
                dismiss();
        }
    }

    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Callback pair for the two buttons; exactly one of them is called per button press, just
     * before the dialog dismisses.
     */
    public interface OnConfirmListener {

        /**
         * @param pAttendee Attendee
         */
        void onForceCheckConfirm(Registration pAttendee);

        void onForceCheckCancel();
    }
}
