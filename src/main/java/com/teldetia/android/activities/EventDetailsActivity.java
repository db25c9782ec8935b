/*
 * Shows one event passed in through the intent: its title, image, location and description, plus
 * one tab per date-time over a pager of date details. A switch decides whether past date-times get
 * tabs; when they are hidden, tab positions plus mSelectedDateTimeOffset give the index into the
 * event's full date-time list, which the scanner and attendee screens receive. The app singleton
 * holds the event id, switch state and a tab position, so reopening the same event restores them.
 * A refresh goes to the API, whose callbacks send a local broadcast that the receiver applies
 * while the activity is started; a successful refresh is handed back as the activity result on
 * back or up.
 */
package com.teldetia.android.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.teldetia.android.R;
import com.teldetia.android.adapters.EventInfoAdapter;
import com.teldetia.android.api.abstracts.Callbacks;
import com.teldetia.android.api.abstracts.ErrorResponse;
import com.teldetia.android.api.retrofit.Converter;
import com.teldetia.android.app.TeldeTiaApp;
import com.teldetia.android.app.Navigation;
import com.teldetia.android.fragments.dialogs.InformationDialog;
import com.teldetia.android.managers.UserManager;
import com.teldetia.android.models.DateTime;
import com.teldetia.android.models.Event;
import com.teldetia.android.models.holders.EventDetailsHolder;
import com.teldetia.android.models.holders.EventInfoHolder;
import com.teldetia.android.utils.AnimationUtils;
import com.teldetia.android.utils.Utils;
import com.teldetia.android.utils.views.ExpandableTextView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class EventDetailsActivity extends BaseActivity {
    /**
     * Id of the event from the intent; used for refreshing and as the key for the saved switch and
     * tab state in the app singleton.
     */
    private int mEventId;
    private Event mEvent;
    /**
     * Set only when a refresh succeeds; otherwise it stays null and the result intent carries a
     * null event extra.
     */
    private Event mChangedEvent;
    /**
     * Number of past date-times left out of the tabs, so tab position plus this offset is the
     * index into event.getDateTimes(). Example: 5 date-times, 2 past, switch off: 3 tabs, offset
     * 2, so tab 0 maps to index 2.
     */
    private int mSelectedDateTimeOffset = 0;
    private ViewHolder mViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_event_details);
        
        // Masks out only the screen-size bits; small and normal screens are locked to portrait,
        // larger ones may rotate.
        final int screenSize =
                getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL ||
                screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // On recreation from saved state, if the inflated layout contains the large-landscape
        // details container, the activity finishes instead of rebuilding itself.
        if (savedInstanceState != null) {
            if (findViewById(R.id.layout_events_details_land_600dp) != null) {
                finish();
                return;
            }
        }

        // Everything below assumes a non-null event, so a missing extra ends the activity here.
        mEvent = getIntent().getParcelableExtra(EXTRAS_EVENT);
        if (mEvent == null) {
            finish();
            return;
        }

        mEventId = mEvent.getId();

        setUpToolbar(mEvent);

        mViewHolder = new ViewHolder(this);

        // The switch must be restored before updateEventDetails, which reads isChecked to choose
        // between the full and filtered date lists. For a different event the stored values are
        // reset instead.
        boolean loadPreviousValues = mEventId == TeldeTiaApp.getInstance().getEventDetailsEventId();
        if (loadPreviousValues) {
            mViewHolder.pastDatesSwitch.setChecked(TeldeTiaApp.getInstance().getEventDetailsIsChecked());
        } else {
            TeldeTiaApp.getInstance().setEventDetailsEventId(mEventId);
            TeldeTiaApp.getInstance().setEventDetailsIsChecked(false);
            TeldeTiaApp.getInstance().setEventDetailsSelectedTabPosition(0);
        }

        updateEventDetails(mEvent);
        // Tab restoring runs only after updateEventDetails has built the tabs, and the stored
        // position is checked against the tab count. Example: stored position 4 with 3 tabs gives
        // 2 >= 4, false, so the stored position is reset to 0.
        if (loadPreviousValues) {
            if (mViewHolder.tabLayout.getTabCount() - 1 >= TeldeTiaApp
                    .getInstance().getEventDetailsSelectedTabPosition()) {
                mViewHolder.tabLayout.getTabAt(TeldeTiaApp.getInstance()
                        .getEventDetailsSelectedTabPosition()).select();
            } else {
                TeldeTiaApp.getInstance().setEventDetailsSelectedTabPosition(0);
            }

        }

        // isChecked already holds the toggled state here; the stored tab position goes back to 0
        // because the tab list is rebuilt with a different length.
        mViewHolder.pastDatesSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TeldeTiaApp.getInstance().setEventDetailsEventId(mEventId);
                TeldeTiaApp.getInstance().setEventDetailsIsChecked(mViewHolder.pastDatesSwitch.isChecked());
                TeldeTiaApp.getInstance().setEventDetailsSelectedTabPosition(0);

                updateEventDetails(mEvent);
            }
        });

        mViewHolder.attendeeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pager item matches the tab position, so the offset is added inside
                // onAttendeeTitleClick.
                onAttendeeTitleClick(mEvent, mViewHolder.viewPager.getCurrentItem());
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop; a refresh result broadcast while the
        // activity is stopped has no receiver here and is dropped.
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(mEventRefreshReceiver,
                        new IntentFilter(ACTION_UPDATE_EVENT));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(mEventRefreshReceiver);
    }

    private void setUpToolbar(final Event event) {
        Toolbar toolbar = findViewById(R.id.event_details_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Falls back to the formatted event id when the event has no name.
            actionBar.setTitle(event.hasName() ?
                    event.getName() :
                    getString(R.string.event_name_format, event.getId()));
        }
    }

    /**
     * Sets the collapsing toolbar title; it is called after a successful refresh, while
     * setUpToolbar sets the action bar title once at creation.
     */
    private void setEventName(Event event) {
        mViewHolder.collapsingToolbarLayout.setTitle(event.hasName() ?
                event.getName() :
                getString(R.string.event_name_format, event.getId()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_event_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_scan:
                gotoScannerScreen();
                return true;
            case R.id.action_refresh:
                refreshEventById(mEventId);
                return true;
            case android.R.id.home:
                // Up navigation returns the same result as the back button.
                setResult(RESULT_OK, createChangedEventIntent());
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void gotoScannerScreen() {
        // Stays null when the event has no date-times or no tab is selected, and the scanner
        // screen is then opened with null.
        DateTime dateTime = null;
        if (mEvent != null &&
                mEvent.getDateTimes() != null &&
                !mEvent.getDateTimes().isEmpty() &&
                mViewHolder.tabLayout.getSelectedTabPosition() != TabLayout.Tab.INVALID_POSITION) {
            // tabs may show only today's and future dates, so shift back into the full list
            dateTime = mEvent.getDateTimes().get(
                    mViewHolder.tabLayout.getSelectedTabPosition() + mSelectedDateTimeOffset);
        }

        Navigation.gotoScannerScreen(this, dateTime);
    }

    private void onAttendeeTitleClick(Event event, int pos) {
        DateTime dateTime = null;

        if (event != null && event.hasDateTimes()) {
            // Same mapping as for the scanner: pager position plus the number of hidden past
            // date-times.
            dateTime = event.getDateTimes().get(pos + mSelectedDateTimeOffset);
        }

        EventDetailsHolder holder = new EventDetailsHolder(dateTime, event);
        Navigation.gotoAttendeeScreen(this, holder);
    }

    private void refreshEventById(int id) {
        // The progress indicator is hidden in the receiver for both success and error.
        showProgress();
        getApiManager().getEventById(id, new LocalCallbacks(this));
    }

    private void updateEventDetails(@NonNull final Event event) {

        // True only when some date-times are filtered out and at least one remains. Example: 5
        // date-times with 2 remaining gives true; 5 with 0 remaining gives false, so the switch is
        // hidden and all 5 are shown with offset 0.
        boolean expiredDates = event.getDateTimes().size() > Utils.getTodayAndFutureDateTimes(event).size()
                && event.getDateTimes().size() != 0
                && Utils.getTodayAndFutureDateTimes(event).size() != 0;
        // When hidden, a checked switch from restored state still applies below.
        mViewHolder.pastDatesSwitch.setVisibility(expiredDates ? View.VISIBLE : View.GONE);

        AnimationUtils.loadDrawableWithAnimation(mViewHolder.eventLogo,
                mViewHolder.eventPic,
                R.drawable.app_logo,
                UserManager.getInstance().getUserLogoUrl(),
                event.getImageUrl());

        mViewHolder.eventLocation.setText(event.hasDefinedLocation() ? event.getLocation()
                : getString(R.string.no_location));
        mViewHolder.eventDescription.setText(event.hasDescription() ? event.getDescription()
                : getString(R.string.no_description));


        List<DateTime> eventDateTimes = expiredDates ?
                Utils.getTodayAndFutureDateTimes(event) : event.getDateTimes();
        // The offset treats the filtered list as the last entries of the full list, counting the
        // left-out ones from the front.
        mSelectedDateTimeOffset = expiredDates ?
                (event.getDateTimes().size() - Utils.getTodayAndFutureDateTimes(event).size()) :
                0;

        // A checked switch overrides the filtering: every date-time gets a tab and positions map
        // straight to indexes.
        if (mViewHolder.pastDatesSwitch.isChecked()) {
            eventDateTimes = event.getDateTimes();
            mSelectedDateTimeOffset = 0;
        }

        List<EventInfoHolder> holders = Utils.convertToEventInfo(eventDateTimes);

        // A new adapter is built on every rebuild, so the pager restarts from its first page until
        // a tab is selected.
        EventInfoAdapter adapter = new EventInfoAdapter(this, getSupportFragmentManager(), holders);
        mViewHolder.viewPager.setAdapter(adapter);
        mViewHolder.tabLayout.removeAllTabs();
        // The pager is kept across rebuilds, so the listener of the last build is taken off first.
        mViewHolder.viewPager.clearOnPageChangeListeners();
        mViewHolder.viewPager.addOnPageChangeListener(onPageSelectedListener(mViewHolder));
        // Tab selection drives the pager and pager paging drives tab selection, keeping the two in
        // step in both directions.
        mViewHolder.tabLayout.setOnTabSelectedListener(onTabSelectedListener(mViewHolder));

        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // One custom tab view per adapter page, with the daytime text always set and the name
            // row hidden when the adapter gives no name.
            View customView = getLayoutInflater().inflate(R.layout.layout_custom_tab_view, null);
            TextView tabNameTv = customView.findViewById(R.id.tab_name);
            tabNameTv.setEllipsize(TextUtils.TruncateAt.END);
            TextView tabDaytimeTv = customView.findViewById(R.id.tab_daytime);
            tabDaytimeTv.setText(adapter.getDaytimes(i));

            if (TextUtils.isEmpty(adapter.getDaytimeName(i))) {
                tabNameTv.setVisibility(View.GONE);
            } else {
                tabNameTv.setText(adapter.getDaytimeName(i));
            }

            mViewHolder.tabLayout.addTab(mViewHolder.tabLayout.newTab().setCustomView(customView));
        }

    }

    private TabLayout.OnTabSelectedListener onTabSelectedListener(final ViewHolder viewHolder) {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewHolder.viewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab is the only place a non-zero tab position is stored,
                // so an ordinary tab change is not remembered when the screen is reopened.
                TeldeTiaApp.getInstance().setEventDetailsEventId(mEventId);
                TeldeTiaApp.getInstance().setEventDetailsSelectedTabPosition(tab.getPosition());
            }
        };
    }

    private ViewPager.OnPageChangeListener onPageSelectedListener(final ViewHolder viewHolder) {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in line with swipes; the tab listener then asks the pager
                // for the page it is already on.
                viewHolder.tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    private final BroadcastReceiver mEventRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgress();
            // mEvent is replaced with whatever the broadcast carries, including null. A failed
            // refresh carries the current event and an error message, which is then shown.
            mEvent = intent.getParcelableExtra(EXTRAS_EVENT);
            // Only a broadcast with an event and no error message updates the screen and becomes
            // the activity result.
            if (mEvent != null && !intent.hasExtra(EXTRAS_ERROR_MESSAGE)) {
                setEventName(mEvent);
                updateEventDetails(mEvent);
                mChangedEvent = mEvent;
            } else {
                // Shows the error text carried by the broadcast in an information dialog.
                InformationDialog.newInstance(intent.getStringExtra(EXTRAS_ERROR_MESSAGE))
                        .show(getFragmentManager(), INFO_TAG);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Result is set before the superclass finishes the activity, so the caller gets the
        // refreshed event, or null when none arrived.
        setResult(RESULT_OK, createChangedEventIntent());
        super.onBackPressed();
    }

    private Intent createChangedEventIntent() {
        Intent intent = new Intent();
        // Null when no refresh has succeeded during this visit.
        intent.putExtra(EXTRAS_EVENT, mChangedEvent);
        return intent;
    }

    /**
     * Looks up every view once at creation; all fields are final and reused by each rebuild of the
     * event details.
     */
    private static class ViewHolder {
        public final CollapsingToolbarLayout collapsingToolbarLayout;
        public final ImageView eventLogo;
        public final ImageView eventPic;
        public final TextView eventLocation;
        public final ExpandableTextView eventDescription;
        public final ViewPager viewPager;
        public final Switch pastDatesSwitch;
        public final TabLayout tabLayout;
        public final TextView attendeeTitle;

        public ViewHolder(Activity activity) {
            this.collapsingToolbarLayout = activity.findViewById(R.id.event_info_collapsing_toolbar);
            this.eventLogo = activity.findViewById(R.id.event_logo);
            this.eventPic = activity.findViewById(R.id.event_pic);
            this.eventLocation = activity.findViewById(R.id.event_location);
            this.eventDescription = activity.findViewById(R.id.event_description);
            this.viewPager = activity.findViewById(R.id.event_info);
            this.pastDatesSwitch = activity.findViewById(R.id.show_past_dates);
            this.tabLayout = activity.findViewById(R.id.event_date);
            this.attendeeTitle = activity.findViewById(R.id.event_attendee);
        }
    }

    /**
     * Turns an API result into the local broadcast the activity's receiver handles. It keeps the
     * application context, not the activity, for sending.
     */
    private class LocalCallbacks implements Callbacks<Event> {
        private final Context mContext;

        public LocalCallbacks(Context context) {
            mContext = context.getApplicationContext();
        }

        @Override
        public void onSuccess(Event event) {
            Intent intent = new Intent();
            // On success the broadcast carries only the new event, which the receiver takes as an
            // update.
            intent.putExtra(EXTRAS_EVENT, event);
            intent.setAction(ACTION_UPDATE_EVENT);
            LocalBroadcastManager
                    .getInstance(mContext)
                    .sendBroadcast(intent);
        }

        @Override
        public void onError(ErrorResponse errorResponse) {
            Intent intent = new Intent();
            // On failure the activity's current event is sent back with the error message, so the
            // receiver keeps that event and shows the message.
            intent.putExtra(EXTRAS_EVENT, mEvent);
            intent.putExtra(EXTRAS_ERROR_MESSAGE, Converter.getErrorMessage(errorResponse));
            intent.setAction(ACTION_UPDATE_EVENT);
            LocalBroadcastManager
                    .getInstance(mContext)
                    .sendBroadcast(intent);
        }
    }
}
