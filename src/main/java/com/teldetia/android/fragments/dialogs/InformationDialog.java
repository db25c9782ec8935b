/*
 * Shows a message dialog that cannot be cancelled and has one confirm button. newInstance stores
 * the message and an optional event name in the arguments. On confirm, the name, if present, is
 * posted as a plain String on the default EventBus before the dialog dismisses. A null or empty
 * message is replaced by the default_error string.
 */
package com.teldetia.android.fragments.dialogs;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.teldetia.android.R;
import com.teldetia.android.app.Extras;

import org.greenrobot.eventbus.EventBus;

public class InformationDialog extends DialogFragment implements Extras {
    /**
     * Argument key for the event name; its value is null when the one-argument newInstance was
     * used.
     */
    private static final String EVENT_BUS_ACTION = "EVENT_BUS_ACTION";
    private static final String INFO_MESSAGE = "INFO_MESSAGE";

    /**
     * Returns Instance Information Dialog
     *
     * @param pMessage Message
     * @return DialogFragment
     */
    public static InformationDialog newInstance(String pMessage) {
        return newInstance(pMessage, null);
    }

    /**
     * Returns Information Dialog Instance with EventBus broadcast
     * @param pMessage Message
     * @param pEventDispatcherName EventDispatchName to be broadcasted
     * @return DialogFragment
     */
    public static InformationDialog newInstance(String pMessage, String pEventDispatcherName) {
        InformationDialog frag = new InformationDialog();
        // Only the confirm button closes the dialog, so the post in its handler cannot be skipped
        // by a back press.
        frag.setCancelable(false);

        Bundle args = new Bundle();
        args.putString(EVENT_BUS_ACTION, pEventDispatcherName);
        args.putString(INFO_MESSAGE, pMessage);

        frag.setArguments(args);

        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        final String message = getArguments().getString(INFO_MESSAGE);
        // Declared final so the anonymous click handler below can capture it.
        final String eventDispatcherName = getArguments().getString(EVENT_BUS_ACTION);

        View layout = inflater.inflate(R.layout.dialog_information, container, false);

        ((TextView) layout.findViewById(R.id.info_message)).setText(TextUtils.isEmpty(message) ? getString(R.string.default_error) : message);
        // The post runs before dismiss, and subscribers receive the name String itself as the
        // event. A null name skips the post.
        layout.findViewById(R.id.info_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventDispatcherName != null) {
                    EventBus.getDefault().post(eventDispatcherName);
                }

                // Close Dialog
                dismiss();
            }
        });

        return layout;
    }

    /**
     * Exceptions from super.show are printed and not rethrown, so the caller cannot tell if the
     * dialog failed to appear.
     */
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
