/*
 * Shows one event's name, location, description and images, with one tab and one pager page per
 * date, and optionally hides past dates behind a switch. It rebuilds the whole view through
 * updateEventDetails, which runs when the view is created, when the switch is tapped and after a
 * refresh. The app singleton keeps the last event id, the switch state and a tab position, so a
 * recreated fragment for the same event can restore them. mSelectedDateTimeOffset maps tab and
 * page positions back into the event's full date list.
 */
package com.teldetia.android.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.teldetia.android.R;
import com.teldetia.android.adapters.EventInfoAdapter;
import com.teldetia.android.api.abstracts.Callbacks;
import com.teldetia.android.api.abstracts.ErrorResponse;
import com.teldetia.android.api.retrofit.Converter;
import com.teldetia.android.app.TeldeTiaApp;
import com.teldetia.android.app.Navigation;
import com.teldetia.android.fragments.empty.listeners.EventDetailsEmptyListener;
import com.teldetia.android.fragments.listeners.EventDetailsListener;
import com.teldetia.android.managers.UserManager;
import com.teldetia.android.models.DateTime;
import com.teldetia.android.models.Event;
import com.teldetia.android.models.holders.EventDetailsHolder;
import com.teldetia.android.models.holders.EventInfoHolder;
import com.teldetia.android.utils.AnimationUtils;
import com.teldetia.android.utils.OnRefreshActionListener;
import com.teldetia.android.utils.Utils;
import com.teldetia.android.utils.views.ExpandableTextView;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

/**
 * Fragment for displaying Event Details
 */
public class EventDetailsFragment extends BaseFragment
        implements OnRefreshActionListener {

    /**
     * Id of the shown event; the refresh request and the app-level restore state are keyed on it.
     */
    private int mEventId;
    private Event mEvent;
    private ViewHolder mViewHolder;
    private EventDetailsListener mListener;
    /**
     * Added to a tab or page position to index event.getDateTimes(). It is non-zero only while
     * past dates are hidden, because then position 0 is the first today-or-future date, not the
     * first date.
     */
    private int mSelectedDateTimeOffset = 0;

    /**
     * Without an event, onCreateView inflates only the empty layout.
     */
    public static EventDetailsFragment newInstance() {
        return newInstance(null);
    }

    public static EventDetailsFragment newInstance(Event event) {
        EventDetailsFragment fragment = new EventDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRAS_EVENT, event);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both attach overloads keep mListener non-null, falling back to the empty listener when the
     * host does not implement EventDetailsListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = activity instanceof EventDetailsListener ?
                (EventDetailsListener) activity : new EventDetailsEmptyListener();
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = context instanceof EventDetailsListener ?
                (EventDetailsListener) context : new EventDetailsEmptyListener();
    }

    /**
     * Callbacks that arrive after detach, such as a refresh response, go to the empty listener
     * instead of the old host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = new EventDetailsEmptyListener();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mEvent = getArguments().getParcelable(EXTRAS_EVENT);
        if (mEvent == null) {
            return inflater.inflate(R.layout.layout_empty_view, container, false);
        }
        // The event id saved in the app is compared to this one; a match means the fragment is
        // being rebuilt for the same event.
        mEventId = mEvent.getId();
        boolean isSameEventIdChecked = false;
        View view = inflater.inflate(R.layout.layout_event_details, container, false);
        mViewHolder = new ViewHolder(view);
        if (mEventId == TeldeTiaApp.getInstance().getEventDetailsEventId()) {
            // Set before updateEventDetails so the first build already lists all dates or only
            // current ones. setChecked does not fire the click listener attached below, so
            // restoring the state does not reset the saved tab.
            mViewHolder.pastDatesSwitch.setChecked(TeldeTiaApp.getInstance().getEventDetailsIsChecked());
            isSameEventIdChecked = true;
        } else {
            TeldeTiaApp.getInstance().setEventDetailsEventId(mEventId);
            TeldeTiaApp.getInstance().setEventDetailsIsChecked(false);
            TeldeTiaApp.getInstance().setEventDetailsSelectedTabPosition(0);
        }
        // Tabs must exist before the saved position is looked up below.
        updateEventDetails(mEvent);
        if (isSameEventIdChecked) {
            // Restore the previously selected tab if it still exists
            if ((mViewHolder.tabLayout.getTabCount() - 1) >= TeldeTiaApp.getInstance().getEventDetailsSelectedTabPosition()) {
                mViewHolder.tabLayout.getTabAt(TeldeTiaApp.getInstance().getEventDetailsSelectedTabPosition()).select();
            } else {
                TeldeTiaApp.getInstance().setEventDetailsSelectedTabPosition(0);
            }
        }
        // A user toggle changes the tab list, so the saved position goes back to 0 and the view is
        // rebuilt from the current mEvent.
        mViewHolder.pastDatesSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeldeTiaApp.getInstance().setEventDetailsEventId(mEventId);
                TeldeTiaApp.getInstance().setEventDetailsIsChecked(mViewHolder.pastDatesSwitch.isChecked());
                TeldeTiaApp.getInstance().setEventDetailsSelectedTabPosition(0);
                updateEventDetails(mEvent);
            }
        });
        mViewHolder.attendeeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager page is shifted by the offset to find the date in the full list.
                onAttendeeTitleClick(mEvent, mViewHolder.viewPager.getCurrentItem());
            }
        });
        return view;
    }

    /**
     * Returns null before the view exists, for an event without dates, or when no tab is selected.
     * Otherwise it returns the date of the selected tab in the full list.
     */
    public DateTime getSelectedDateTime() {
        if (mEvent == null || mEvent.getDateTimes() == null || mEvent.getDateTimes().isEmpty() ||
                mViewHolder.tabLayout.getSelectedTabPosition() == TabLayout.Tab.INVALID_POSITION) {
            return null;
        }
        return mEvent.getDateTimes().get(mViewHolder.tabLayout.getSelectedTabPosition() + mSelectedDateTimeOffset);
    }

    /**
     * With two hidden past dates and page 1, this opens the attendees of getDateTimes().get(3).
     */
    private void onAttendeeTitleClick(Event event, int position) {
        DateTime dateTime = event.hasDateTimes() ?
                event.getDateTimes().get(position + mSelectedDateTimeOffset) : null;
        EventDetailsHolder eventDetailsHolder =
                new EventDetailsHolder(dateTime, event);
        Navigation.gotoAttendeeScreen(getActivity(), eventDetailsHolder);
    }

    private void updateEventDetails(Event event) {
        // Guards refresh callbacks that finish after the fragment has left its activity.
        if (getActivity() == null) return;
        List<DateTime> dateTimes;

        // The switch is shown only when there are both past and today-or-future dates. Example:
        // five dates with three of them today or later gives 5 > 3, so the switch is visible; with
        // zero or all dates current it stays hidden.
        final boolean isPastDateVisible = event.getDateTimes().size() > Utils.getTodayAndFutureDateTimes(event).size()
                && event.getDateTimes().size() != 0 && Utils.getTodayAndFutureDateTimes(event).size() != 0;
        mViewHolder.pastDatesSwitch.setVisibility(isPastDateVisible ? View.VISIBLE : View.GONE);
        // The logo comes from the signed-in user, while the picture belongs to the event.
        final String imageUrl = UserManager.getInstance().getUserLogoUrl();
        final String dayPictureUrl = event.getImageUrl();
        AnimationUtils.loadDrawableWithAnimation(mViewHolder.eventLogo, mViewHolder.eventPic,
                R.drawable.app_logo, imageUrl, dayPictureUrl);

        final String location = event.hasDefinedLocation() ? event.getLocation() :
                getString(R.string.no_location);
        mViewHolder.eventLocation.setText(location);

        final String name = event.hasName() ? event.getName() :
                getString(R.string.event_name_format, event.getId());
        mViewHolder.eventName.setText(name);

        final String description = event.hasDescription() ? event.getDescription() :
                getString(R.string.no_description);
        mViewHolder.eventDescription.setText(description);

        dateTimes = isPastDateVisible ? Utils.getTodayAndFutureDateTimes(event) : event.getDateTimes();

        // With five dates and three current, this is 5 − 3 = 2, so tab 0 maps to index 2. The
        // arithmetic assumes the current dates are the last entries of the full list.
        mSelectedDateTimeOffset = isPastDateVisible
                ? event.getDateTimes().size() - Utils.getTodayAndFutureDateTimes(event).size() : 0;
        // A checked switch shows every date from index 0, so no offset applies.
        if (mViewHolder.pastDatesSwitch.isChecked()) {
            dateTimes = event.getDateTimes();
            mSelectedDateTimeOffset = 0;
        }

        final List<EventInfoHolder> eventInfoHolders = Utils.convertToEventInfo(dateTimes);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        final EventInfoAdapter adapter = new EventInfoAdapter(activity,
                activity.getSupportFragmentManager(), eventInfoHolders);
        mViewHolder.viewPager.setAdapter(adapter);
        // The old tabs are cleared before one tab per new page is added, which keeps tab index i
        // equal to page i.
        mViewHolder.tabLayout.removeAllTabs();
        // The pager is kept across rebuilds, so the listener of the last build is taken off first.
        mViewHolder.viewPager.clearOnPageChangeListeners();
        mViewHolder.viewPager.addOnPageChangeListener(onPageSelectedListener(mViewHolder));
        // This replaces the tab listener set by the previous build.
        mViewHolder.tabLayout.setOnTabSelectedListener(onTabSelectedListener(mViewHolder));

        for (int i = 0, count = adapter.getCount(); i < count; ++i) {
            // Each tab gets its own custom view, showing the day time and, when present, a name
            // cut off at the end.
            final View view = getActivity().getLayoutInflater().inflate(R.layout.layout_custom_tab_view, null);
            final TextView tabName = view.findViewById(R.id.tab_name);
            tabName.setEllipsize(TextUtils.TruncateAt.END);
            ((TextView) view.findViewById(R.id.tab_daytime)).setText(adapter.getDaytimes(i));
            // Tabs without a day-time name show only the time.
            if (TextUtils.isEmpty(adapter.getDaytimeName(i))) {
                tabName.setVisibility(View.GONE);
            } else {
                tabName.setText(adapter.getDaytimeName(i));
            }
            mViewHolder.tabLayout.addTab(mViewHolder.tabLayout.newTab().setCustomView(view));
        }
    }

    /**
     * Links a tab tap to the pager page at the same index.
     */
    private TabLayout.OnTabSelectedListener onTabSelectedListener(final ViewHolder viewHolder) {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewHolder.viewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Stores the tab to restore for this event. A tap moves the pager, whose page listener
            // selects the same tab again, and that reaches this path.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                TeldeTiaApp.getInstance().setEventDetailsEventId(mEventId);
                TeldeTiaApp.getInstance().setEventDetailsSelectedTabPosition(tab.getPosition());
            }
        };
    }

    /**
     * Keeps the tab strip in step when the user swipes the pager; getTabAt is valid because both
     * have the same count.
     */
    private ViewPager.OnPageChangeListener onPageSelectedListener(final ViewHolder viewHolder) {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                viewHolder.tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    /**
     * Reloads the event by id, telling the listener when loading starts, finishes or fails, and
     * rebuilds the view only on success.
     */
    @Override
    public void onRefreshAction() {
        mListener.onDataStartLoading();
        getApiManager().getEventById(mEventId, new Callbacks<Event>() {
            @Override
            public void onSuccess(Event event) {
                mListener.onDataLoaded();
                // Kept, so the switch, the selected date and the attendees link use the new dates.
                mEvent = event;
                updateEventDetails(event);
                mListener.onEventRefreshed(event);
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                mListener.onDataLoadingError(Converter.getErrorMessage(errorResponse));
            }
        });
    }

    /**
     * Looks up each view once per created layout so rebuilds do not repeat findViewById.
     */
    private static class ViewHolder {
        public final TextView attendeeTitle;
        public final ExpandableTextView eventDescription;
        public final TextView eventLocation;
        public final TextView eventName;
        public final ViewPager viewPager;
        public final ImageView eventLogo;
        public final ImageView eventPic;
        public final TabLayout tabLayout;
        public final Switch pastDatesSwitch;

        public ViewHolder(View view) {
            eventLogo = view.findViewById(R.id.event_logo);
            eventPic = view.findViewById(R.id.event_pic);
            eventLocation = view.findViewById(R.id.event_location);
            eventName = view.findViewById(R.id.event_name);
            eventDescription = view.findViewById(R.id.event_description);
            viewPager = view.findViewById(R.id.event_info);
            pastDatesSwitch = view.findViewById(R.id.show_past_dates);
            tabLayout = view.findViewById(R.id.event_date);
            attendeeTitle = view.findViewById(R.id.event_attendee);
        }
    }
}
