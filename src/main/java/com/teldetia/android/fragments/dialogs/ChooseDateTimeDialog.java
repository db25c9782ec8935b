/*
 * Shows a dialog listing event date-time ranges and hands the one the user taps to the hosting
 * activity. newInstance copies the given list into the fragment arguments, and onCreateView reads
 * it back into mData and turns each entry into a one-line label for the ListView. onAttach and
 * onDetach switch mListener between the activity (when it implements ChooseDateTimeListener) and a
 * no-op listener, so onItemClick can call it without a null check. If the dialog is dismissed
 * without a pick, the host activity is finished; isSelectedItem records whether a pick happened.
 */
package com.teldetia.android.fragments.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.teldetia.android.R;
import com.teldetia.android.fragments.empty.listeners.ChooseDateTimeEmptyListener;
import com.teldetia.android.fragments.listeners.ChooseDateTimeListener;
import com.teldetia.android.models.DateTime;
import com.teldetia.android.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChooseDateTimeDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Argument key under which newInstance stores the date-time list and onCreateView reads it
     * back.
     */
    private static final String EVENT_DATE_TIMES = "EVENT_DATE_TIMES";

    private ChooseDateTimeListener mListener;
    private List<DateTime> mData;
    /**
     * Set only in onItemClick, before dismiss, so onDismiss can tell a pick apart from any other
     * way the dialog closed.
     */
    private boolean isSelectedItem = false;

    /**
     * @param dateTimes List<DateTime>
     * @return DialogFragment
     */
    public static ChooseDateTimeDialog newInstance(List<DateTime> dateTimes) {
        ChooseDateTimeDialog frag = new ChooseDateTimeDialog();
        Bundle args = new Bundle();
        // putParcelableArrayList needs an ArrayList, so the list is copied; later adds or removes
        // on the caller's list do not reach the dialog.
        args.putParcelableArrayList(EVENT_DATE_TIMES, new ArrayList<DateTime>(dateTimes));
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Falls back to a no-op listener when the activity does not implement the interface, so
        // mListener is never null once attached.
        mListener = (activity instanceof ChooseDateTimeListener)
                ? (ChooseDateTimeListener) activity
                : new ChooseDateTimeEmptyListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = new ChooseDateTimeEmptyListener();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // mData is filled here and keeps the order of the labels built from it, so adapter
        // positions index straight into mData in onItemClick.
        mData = getArguments().getParcelableArrayList(EVENT_DATE_TIMES);
        List<String> listData = createData(mData);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.list_item_date_time);
        adapter.addAll(listData);

        View rootView = inflater.inflate(R.layout.dialog_choose_date_time, container, false);
        ListView listView = rootView.findViewById(R.id.date_time_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        return rootView;
    }

    /**
     * Builds one label per element, in the same order, so label i describes mData.get(i).
     */
    private List<String> createData(List<DateTime> dateTimes) {
        List<String> list = new ArrayList<>();

        for (DateTime dateTime : dateTimes) {
            list.add(convertDateTimeFrom(dateTime.getEventStartPretty(), dateTime.getEventEndPretty()));
        }

        return list;
    }

    /**
     * Both strings are parsed to Dates first. If either one fails to parse, or the two fall on
     * different days, both raw strings go into date_time_format. Only when both parse and share a
     * day is the day shown once, followed by the start and end times through
     * date_time_format_simplified.
     */
    private String convertDateTimeFrom(String dateTimeStart, String dateTimeEnd) {
        // Retrieve date objects from Strings
        Date eventStartDate = Utils.convertToDateInFormat(dateTimeStart);
        Date eventEndDate = Utils.convertToDateInFormat(dateTimeEnd);

        if (eventStartDate == null || eventEndDate == null) {
            return getString(R.string.date_time_format, dateTimeStart, dateTimeEnd);
        }

        // Retrieve day
        String day = Utils.retrieveDayFromDate(eventStartDate);

        // Compares the day strings that retrieveDayFromDate gives for start and end; any
        // difference keeps the full two-value form.
        if (!day.equals(Utils.retrieveDayFromDate(eventEndDate))) {
            return getString(R.string.date_time_format, dateTimeStart, dateTimeEnd);
        }

        // Retrieve times
        String eventStartTime = Utils.retrieveTimeFromDate(eventStartDate);
        String eventEndTime = Utils.retrieveTimeFromDate(eventEndDate);

        return getString(R.string.date_time_format_simplified, day, eventStartTime, eventEndTime);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For an ArrayAdapter the row id equals its position, so id picks the matching element of
        // mData.
        mListener.onDateTimeSelected(mData.get((int) id));

        // Must be set before dismiss(), because dismiss leads to onDismiss, which reads this flag.
        isSelectedItem = true;

        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Any close without a pick, such as a cancel, finishes the host activity.
        if (!isSelectedItem) {
            getActivity().finish();
        }
    }

    public void show(FragmentManager manager, String tag) {
        // Any exception from super.show is printed and not rethrown, so the caller gets no signal
        // when the dialog was not shown.
        try {
            super.show(manager, tag);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
