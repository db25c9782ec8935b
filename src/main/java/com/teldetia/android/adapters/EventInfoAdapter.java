package com.teldetia.android.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.teldetia.android.R;
import com.teldetia.android.fragments.EventInfoFragment;
import com.teldetia.android.models.DateTime;
import com.teldetia.android.models.holders.EventInfoHolder;
import com.teldetia.android.utils.Utils;

import java.util.Date;
import java.util.List;

/**
 * One page per holder. FragmentStatePagerAdapter may destroy off-screen page fragments and keep
 * only their saved state.
 */
public class EventInfoAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    private List<EventInfoHolder> mEventInfoHolders;

    /**
     * Fragment pager adapter for one event.
     *
     * @param context context.
     * @param fm fragment manager.
     * @param data data list.
     */
    public EventInfoAdapter(Context context, FragmentManager fm, List<EventInfoHolder> data) {
        super(fm);
        // The list is kept as given, not copied; any change to it needs notifyDataSetChanged on
        // the pager.
        mContext = context;
        mEventInfoHolders = data;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built each time the pager asks for this page.
        return EventInfoFragment.newInstance(mEventInfoHolders.get(position));
    }

    @Override
    public int getCount() {
        return mEventInfoHolders.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every holder must carry a non-null DateTime.
        DateTime dateTime = mEventInfoHolders.get(position).getDateTime();
        return createPageTitle(dateTime.getEventStartPretty(), dateTime.getEventEndPretty());
    }

    /**
     * Generate data string from start and end date.
     *
     * @param startDate start date string
     * @param endDate end date string
     * @return data.
     */
    private String createPageTitle(String startDate, String endDate) {
        // Follows the same rules as the event list: unparseable dates give the raw pair, and
        // same-day ranges give the day plus the start and end times.
        Date eventStartDate = Utils.convertToDateInFormat(startDate);
        Date eventEndDate = Utils.convertToDateInFormat(endDate);
        if (eventStartDate == null || eventEndDate == null) {
            return mContext.getString(R.string.event_tab_name_format, startDate, endDate);
        } else {
            String startDay = Utils.retrieveDayFromDate(eventStartDate);
            String endDay = Utils.retrieveDayFromDate(eventEndDate);
            if (startDay.equals(endDay)) {
                String startTime = Utils.retrieveTimeFromDate(eventStartDate);
                String endTime = Utils.retrieveTimeFromDate(eventEndDate);
                return mContext.getString(R.string.event_tab_name_simplified, startDay, startTime, endTime);
            } else {
                return mContext.getString(R.string.event_tab_name_format, startDate, endDate);
            }
        }
    }

    /**
     * Retrieve daytimes title for given page.
     *
     * @param position page position.
     * @return page title.
     */
    public CharSequence getDaytimes(int position) {
        // Returns the same text as the tab title.
        return getPageTitle(position);
    }

    /**
     * Retrieve data name for optional page title.
     *
     * @param index daytime index.
     * @return data name.
     */
    public String getDaytimeName(int index) {
        // The index must be within the list, as for the pages.
        return mEventInfoHolders.get(index).getDateTime().getDaytimeName();
    }
}
