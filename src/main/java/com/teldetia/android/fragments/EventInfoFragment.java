/*
 * Shows the attendance figures of one event date from an EventInfoHolder passed in its arguments,
 * or the empty layout when none is given. Capacity and available count fall back to a "no amount"
 * string when undefined; the other figures are set as given.
 */
package com.teldetia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teldetia.android.R;
import com.teldetia.android.app.Const;
import com.teldetia.android.models.holders.EventInfoHolder;

public class EventInfoFragment extends Fragment implements Const {

    /**
     * The holder goes into the arguments so the fragment can be recreated with the same data.
     */
    public static EventInfoFragment newInstance(EventInfoHolder infoHolder) {
        EventInfoFragment fragment = new EventInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRAS_EVENT_INFO, infoHolder);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventInfoHolder infoHolder = getArguments().getParcelable(EXTRAS_EVENT_INFO);
        if (infoHolder == null) {
            return inflater.inflate(R.layout.layout_empty_view, container, false);
        }
        View view = inflater.inflate(R.layout.layout_event_info, container, false);

        // An undefined capacity shows the shared "no amount" text instead of a number.
        final String capacity = infoHolder.hasDefinedCapacity() ?
                infoHolder.getCapacity() : getString(R.string.event_no_amount);
        ((TextView) view.findViewById(R.id.event_capacity)).
                setText(capacity);
        ((TextView) view.findViewById(R.id.event_approved)).
                setText(infoHolder.getApprovedCount());

        // The available count uses the same fallback as capacity.
        final String available = infoHolder.hasDefinedAvailableCount() ?
                infoHolder.getAvailableCount() : getString(R.string.event_no_amount);
        ((TextView) view.findViewById(R.id.event_available)).
                setText(available);
        ((TextView) view.findViewById(R.id.event_payment)).
                setText(infoHolder.getPendingPayment());
        ((TextView) view.findViewById(R.id.event_check_in)).
                setText(infoHolder.getCheckedIn());
        ((TextView) view.findViewById(R.id.event_check_out)).
                setText(infoHolder.getCheckedOut());
        return view;
    }
}
