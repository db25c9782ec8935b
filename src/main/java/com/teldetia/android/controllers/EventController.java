/*
 * Keeps four paged event lists (past, today, upcoming, all) for an events screen and pushes each
 * result to the EventsFragment view. Each list has its own sort order and its own fully-loaded
 * flag. loadData fetches the first page from offset 0 and replaces the list, while onScroll asks
 * getNextBatch for the next page, using the list size as the offset and appending to it. One
 * mIsDataUpdating flag is shared by every list, so onScroll starts no page while any tracked
 * request is running. An inner tracker records which lists have arrived during the first load, and
 * once all four have, the view is told which tab to open.
 */
package com.teldetia.android.controllers;

import android.text.TextUtils;

import com.teldetia.android.api.abstracts.BatchCallbacks;
import com.teldetia.android.api.abstracts.Callbacks;
import com.teldetia.android.api.abstracts.ErrorResponse;
import com.teldetia.android.api.retrofit.Converter;
import com.teldetia.android.app.Const.SortingOptions;
import com.teldetia.android.fragments.EventsFragment;
import com.teldetia.android.managers.UserManager;
import com.teldetia.android.models.Event;
import com.teldetia.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * EVENTS_* keys, INVALID_ROW_POSITION and getApiManager are not declared here and are used
 * unqualified, so they come through BaseListController.
 */
public class EventController extends BaseListController {

    /**
     * The four lists start empty, and their setters turn null into an empty list, so their getters
     * never return null.
     */
    private List<Event> mAllEvents;
    private List<Event> mPastEvents;
    private List<Event> mTodayEvents;
    private List<Event> mUpcomingEvents;
    /**
     * Unlike the four lists, this stays null until setSearchedEvents is called, since the
     * constructor does not create it.
     */
    private List<Event> mSearchedEvents;

    private final SortingOptions DEFAULT_SORTING_OPTIONS = SortingOptions.NameAsc;

    /**
     * Per-list sort orders sent with every page request for that list, so pages fetched later keep
     * the same order as the first page.
     */
    private SortingOptions mAllEventsSortingOptions;
    private SortingOptions mPastEventsSortingOptions;
    private SortingOptions mTodayEventsSortingOptions;
    private SortingOptions mUpcomingEventsSortingOptions;

    private final EventsFragment mView;

    /**
     * Set from the server's isDataFullyLoaded flag after each page, or forced true for all lists
     * by disableDataUpdate after a paging error; while true, isThresholdGained returns false for
     * that list.
     */
    private boolean mIsPastEventsLoaded;
    private boolean mIsTodayEventLoaded;
    private boolean mIsUpcomingEventsLoaded;
    private boolean mIsAllEventsLoaded;

    /**
     * Shared by all four lists and by search, so a request running for one list blocks scroll
     * paging for every list.
     */
    private boolean mIsDataUpdating;

    private EventsFirstTimeLoadedController mEventsFirstTimeLoadedController;

    public EventController(EventsFragment view) {
        this.mView = view;
        mAllEvents = new ArrayList<>();
        mPastEvents = new ArrayList<>();
        mTodayEvents = new ArrayList<>();
        mUpcomingEvents = new ArrayList<>();
        mAllEventsSortingOptions = mPastEventsSortingOptions = mTodayEventsSortingOptions = mUpcomingEventsSortingOptions = DEFAULT_SORTING_OPTIONS;
        mEventsFirstTimeLoadedController = new EventsFirstTimeLoadedController();
    }

    /**
     * Refreshes the user thumbnail, then fires the four first-page requests that the first-load
     * tracker waits on.
     */
    public void onViewCreateFirstTime() {
        mView.refreshUserLogoThumbnail(UserManager.getInstance().getUserLogoThumbnailUrl());
        loadAllData();
    }

    /**
     * Responses can come back in any order; tab selection waits in showTabAfterDataLoaded until
     * all four lists have reported.
     */
    private void loadAllData() {
        loadData(EVENTS_TODAY);
        loadData(EVENTS_PAST);
        loadData(EVENTS_UPCOMING);
        loadData(EVENTS_ALL);
    }

    /**
     * Returns null for an empty list; any key other than the first three, including null, reads
     * the all-events list.
     */
    public Event getFirstElement(String filterEventType) {
        if (EVENTS_PAST.equals(filterEventType)) {
            return !mPastEvents.isEmpty() ? mPastEvents.get(0) : null;
        } else if (EVENTS_TODAY.equals(filterEventType)) {
            return !mTodayEvents.isEmpty() ? mTodayEvents.get(0) : null;
        } else if (EVENTS_UPCOMING.equals(filterEventType)) {
            return !mUpcomingEvents.isEmpty() ? mUpcomingEvents.get(0) : null;
        } else {
            return !mAllEvents.isEmpty() ? mAllEvents.get(0) : null;
        }
    }

    // True when the list is not fully loaded and fewer than 5 items remain after the given position.
    private boolean isThresholdGained(int position, String filterEventType) {
        if (EVENTS_PAST.equals(filterEventType)) {
            // Example: 20 past events, not fully loaded, position 16 leaves 4 (< 5), so this
            // returns true; position 15 leaves 5 and returns false.
            return !(mIsPastEventsLoaded || (mPastEvents.size() - position) >= 5);
        } else if (EVENTS_TODAY.equals(filterEventType)) {
            return !(mIsTodayEventLoaded || (mTodayEvents.size() - position) >= 5);
        } else if (EVENTS_UPCOMING.equals(filterEventType)) {
            return !(mIsUpcomingEventsLoaded || (mUpcomingEvents.size() - position) >= 5);
        } else {
            return !(mIsAllEventsLoaded || (mAllEvents.size() - position) >= 5);
        }
    }

    /**
     * Always requests from offset 0 and replaces the whole list on success; a key outside the four
     * known ones sends no request.
     */
    public void loadData(final String eventType) {
        mIsDataUpdating = true;
        BatchCallbacks<List<Event>> eventListCallback = new BatchCallbacks<List<Event>>() {
            @Override
            public void onSuccess(List<Event> list, boolean isDataFullyLoaded) {
                // The list and its flag are stored before the view is told, so a view reading
                // getDataByType during onDataLoaded sees the new data.
                setData(list, eventType);
                setDataLoadedFlag(isDataFullyLoaded, eventType);
                // Marks this list as arrived during the first load and may pick the tab to open.
                onDataLoadedFirstTime(eventType);
                mView.onDataLoaded(list, eventType);
                mIsDataUpdating = false;
            }

            @Override
            public void onError(ErrorResponse error) {
                // On failure the stored list and its loaded flag stay as they were; only the
                // shared busy flag is cleared.
                String message = Converter.getErrorMessage(error);
                mView.onDataLoadingError(message);
                mIsDataUpdating = false;
            }
        };
        if (EVENTS_PAST.equals(eventType)) {
            getApiManager().getPastEventList(eventListCallback, 0, mPastEventsSortingOptions);
        } else if (EVENTS_TODAY.equals(eventType)) {
            getApiManager().getTodayEventList(eventListCallback, 0, mTodayEventsSortingOptions);
        } else if (EVENTS_UPCOMING.equals(eventType)) {
            getApiManager().getUpcomingEventList(eventListCallback, 0, mUpcomingEventsSortingOptions);
        } else if (EVENTS_ALL.equals(eventType)) {
            getApiManager().getAllEventList(eventListCallback, 0, mAllEventsSortingOptions);
        }
    }

    /**
     * The arrival is recorded only while the first-load phase is on; after that,
     * showTabAfterDataLoaded still runs but does nothing, because isAllTabsLoaded also needs that
     * phase flag.
     */
    private void onDataLoadedFirstTime(String eventType) {
        if (mEventsFirstTimeLoadedController.isEventsLoadedFirstTime()) {
            if (EVENTS_PAST.equals(eventType)) {
                mEventsFirstTimeLoadedController.setPastEventsLoadedFirstTime(true);
            } else if (EVENTS_UPCOMING.equals(eventType)) {
                mEventsFirstTimeLoadedController.setUpcomingEventsLoadedFirstTime(true);
            } else if (EVENTS_ALL.equals(eventType)) {
                mEventsFirstTimeLoadedController.setAllEventsLoadedFirstTime(true);
            } else if (EVENTS_TODAY.equals(eventType)) {
                mEventsFirstTimeLoadedController.setTodayEventsLoadedFirstTime(true);
            }
        }
        showTabAfterDataLoaded();
    }

    /**
     * Opens today's tab if it has events; otherwise the view can get several calls in a row,
     * ending at the first non-empty tab. Example: today and upcoming empty and past with 3 events
     * gives UPCOMING, then PAST. If all four lists are empty, the view gets UPCOMING, PAST, then
     * ALL.
     */
    private void showTabAfterDataLoaded() {
        if (mEventsFirstTimeLoadedController.isAllTabsLoaded()) {
            // Clearing the phase flag first makes this selection run once per first-load phase.
            mEventsFirstTimeLoadedController.setEventsLoadedFirstTime(false);
            if (getTodayEvents().isEmpty()) {
                mView.showTabAfterDataLoaded(EVENTS_UPCOMING);
                if (getTodayEvents().isEmpty() && getUpcomingEvents().isEmpty()) {
                    mView.showTabAfterDataLoaded(EVENTS_PAST);
                }
                if (getTodayEvents().isEmpty() && getUpcomingEvents().isEmpty() && getPastEvents().isEmpty()) {
                    mView.showTabAfterDataLoaded(EVENTS_ALL);
                }
            } else {
                mView.showTabAfterDataLoaded(EVENTS_TODAY);
            }
        }
    }

    private void setDataLoadedFlag(boolean dataFullyLoadedFlag, String eventType) {
        if (EVENTS_PAST.equals(eventType)) {
            mIsPastEventsLoaded = dataFullyLoadedFlag;
        } else if (EVENTS_TODAY.equals(eventType)) {
            mIsTodayEventLoaded = dataFullyLoadedFlag;
        } else if (EVENTS_UPCOMING.equals(eventType)) {
            mIsUpcomingEventsLoaded = dataFullyLoadedFlag;
        } else if (EVENTS_ALL.equals(eventType)) {
            mIsAllEventsLoaded = dataFullyLoadedFlag;
        }
    }

    /**
     * eventType must not be null, because equals is called on it; in practice it is always a key
     * that loadData matched to a request.
     */
    private void setData(List<Event> eventList, String eventType) {
        if (eventType.equals(EVENTS_PAST)) {
            setPastEvents(eventList);
        } else if (eventType.equals(EVENTS_TODAY)) {
            setTodayEvents(eventList);
        } else if (eventType.equals(EVENTS_UPCOMING)) {
            setUpcomingEvents(eventList);
        } else if (eventType.equals(EVENTS_ALL)) {
            setAllEvents(eventList);
        }
    }

    /**
     * Appends a page in place to the list currently held for that key.
     */
    private void addData(List<Event> eventList, String eventType) {
        if (eventType.equals(EVENTS_PAST)) {
            mPastEvents.addAll(eventList);
        } else if (eventType.equals(EVENTS_TODAY)) {
            mTodayEvents.addAll(eventList);
        } else if (eventType.equals(EVENTS_UPCOMING)) {
            mUpcomingEvents.addAll(eventList);
        }
        if (eventType.equals(EVENTS_ALL)) {
            mAllEvents.addAll(eventList);
        }
    }

    /**
     * Method loads additional data
     * (if all data not loaded yet and data loading process don't running).
     *
     * @param position most visible item position;
     */
    public void onScroll(int position, String eventsType) {
        // Needs four things: few items left past position, no request running, a non-empty list
        // for the tab the view has selected (not necessarily eventsType), and a valid row
        // position.
        if (isThresholdGained(position, eventsType) && !mIsDataUpdating &&
                !getDataByType(mView.getCurrentSelectedEventsType()).isEmpty() && position != INVALID_ROW_POSITION) {
            // The flag is set before the request, so scroll events that arrive before the reply do
            // not request the same offset again.
            mIsDataUpdating = true;
            mView.onStartUpdating();
            getNextBatch(eventsType);
        }
    }

    /**
     * Any other key returns false; a null key throws, because equals is called on it.
     */
    public boolean isDataFullyLoaded(String eventType) {
        if (eventType.equals(EVENTS_PAST)) {
            return mIsPastEventsLoaded;
        } else if (eventType.equals(EVENTS_TODAY)) {
            return mIsTodayEventLoaded;
        } else if (eventType.equals(EVENTS_UPCOMING)) {
            return mIsUpcomingEventsLoaded;
        } else if (eventType.equals(EVENTS_ALL)) {
            return mIsAllEventsLoaded;
        } else
            return false;
    }

    /**
     * Fetches the next page with the list size as offset. Example: 20 upcoming events held gives a
     * request from offset 20 with the upcoming sort order.
     */
    private void getNextBatch(final String eventType) {
        BatchCallbacks<List<Event>> eventListCallback = new BatchCallbacks<List<Event>>() {
            @Override
            public void onSuccess(List<Event> list, boolean isDataFullyLoaded) {
                addData(list, eventType);
                setDataLoadedFlag(isDataFullyLoaded, eventType);
                mView.onDataUpdated(list, eventType);
                mIsDataUpdating = false;
            }

            @Override
            public void onError(ErrorResponse error) {
                // After a paging error every list counts as fully loaded, so onScroll pages no tab
                // until a loadData success resets that list's flag from the server.
                mIsDataUpdating = false;
                disableDataUpdate();
                String message = Converter.getErrorMessage(error);
                mView.onDataUpdatingError(message);
            }
        };
        if (EVENTS_PAST.equals(eventType)) {
            getApiManager().getPastEventList(eventListCallback, mPastEvents.size(), mPastEventsSortingOptions);
        } else if (EVENTS_TODAY.equals(eventType)) {
            getApiManager().getTodayEventList(eventListCallback, mTodayEvents.size(), mTodayEventsSortingOptions);
        } else if (EVENTS_UPCOMING.equals(eventType)) {
            getApiManager().getUpcomingEventList(eventListCallback, mUpcomingEvents.size(), mUpcomingEventsSortingOptions);
        } else if (EVENTS_ALL.equals(eventType)) {
            getApiManager().getAllEventList(eventListCallback, mAllEvents.size(), mAllEventsSortingOptions);
        }
    }

    private void disableDataUpdate() {
        mIsAllEventsLoaded = true;
        mIsPastEventsLoaded = true;
        mIsTodayEventLoaded = true;
        mIsUpcomingEventsLoaded = true;
    }

    /**
     * Same lookup as getDataByType, so unknown keys also get the all-events list.
     */
    public List<Event> getEventsForFilterType(String eventType) {
        return getDataByType(eventType);
    }

    /**
     * An empty or null query shows the cached all-events list with no request. Otherwise the busy
     * flag stays set through the search callbacks until onSearchFinished or a later load clears
     * it.
     */
    public void loadDataForQuery(String query) {
        if (TextUtils.isEmpty(query)) {
            mView.onSearchResult(mAllEvents);
            mIsDataUpdating = false;
        } else {
            mIsDataUpdating = true;
            getApiManager().getEventsByQuery(query, new Callbacks<List<Event>>() {

                @Override
                public void onSuccess(List<Event> data) {
                    // Results go straight to the view and are not stored in mSearchedEvents.
                    mView.onSearchResult(data);
                }

                @Override
                public void onError(ErrorResponse error) {
                    String message = Converter.getErrorMessage(error);
                    // Search errors are shown through the same updating-error path as paging
                    // errors.
                    mView.onDataUpdatingError(message);
                }
            });
        }
    }

    /**
     * Clears the busy flag that a non-empty query left set, so scroll paging can resume.
     */
    public void onSearchFinished() {
        mIsDataUpdating = false;
    }

    /**
     * Replaces the matching event in each of the four lists through Utils; the search result list
     * is not touched here.
     */
    public void updateEvent(Event newEvent) {
        Utils.updateEventInList(newEvent, mPastEvents);
        Utils.updateEventInList(newEvent, mAllEvents);
        Utils.updateEventInList(newEvent, mTodayEvents);
        Utils.updateEventInList(newEvent, mUpcomingEvents);
    }

    public void setAllEvents(List<Event> allEventList) {
        // A null list becomes an empty one, which keeps the isEmpty checks in this class from
        // failing.
        mAllEvents = allEventList == null ? new ArrayList<Event>() : allEventList;
    }

    public void setPastEvents(List<Event> pastEventList) {
        mPastEvents = pastEventList == null ? new ArrayList<Event>() : pastEventList;
    }

    public void setTodayEvents(List<Event> todayEventList) {
        mTodayEvents = todayEventList == null ? new ArrayList<Event>() : todayEventList;
    }

    public void setUpcomingEvents(List<Event> upcomingEventList) {
        mUpcomingEvents = upcomingEventList == null ? new ArrayList<Event>() : upcomingEventList;
    }

    /**
     * Stored as given; null is allowed and is returned by getSearchedEvents.
     */
    public void setSearchedEvents(List<Event> searchedEvents) {
        mSearchedEvents = searchedEvents;
    }

    public List<Event> getPastEvents() {
        return mPastEvents;
    }

    public List<Event> getAllEvents() {
        return mAllEvents;
    }

    public List<Event> getTodayEvents() {
        return mTodayEvents;
    }

    public List<Event> getUpcomingEvents() {
        return mUpcomingEvents;
    }

    public List<Event> getSearchedEvents() {
        return mSearchedEvents;
    }

    /**
     * Any other key, including null, gets the all-events list.
     */
    public List<Event> getDataByType(String type) {
        if (EVENTS_PAST.equals(type)) {
            return mPastEvents;
        } else if (EVENTS_TODAY.equals(type)) {
            return mTodayEvents;
        } else if (EVENTS_UPCOMING.equals(type)) {
            return mUpcomingEvents;
        } else {
            return mAllEvents;
        }
    }

    /**
     * Does nothing when the option is unchanged. Otherwise it stores the option under the matching
     * key, with unknown keys updating the all-events order, then updates the buttons and reloads
     * that list from offset 0 in the new order.
     */
    public void setSortingOptions(String eventType, SortingOptions sortingOptions) {
        if (getSortingOptionsByEventType(eventType) != sortingOptions) {
            if (EVENTS_PAST.equals(eventType)) {
                mPastEventsSortingOptions = sortingOptions;
            } else if (EVENTS_TODAY.equals(eventType)) {
                mTodayEventsSortingOptions = sortingOptions;
            } else if (EVENTS_UPCOMING.equals(eventType)) {
                mUpcomingEventsSortingOptions = sortingOptions;
            } else {
                mAllEventsSortingOptions = sortingOptions;
            }
            mView.setSortingButtons(sortingOptions);
            mView.onDataStartLoading();
            loadData(eventType);
        }
    }

    /**
     * Any other key, including null, returns the all-events order.
     */
    public SortingOptions getSortingOptionsByEventType(String eventType) {
        if (EVENTS_PAST.equals(eventType)) {
            return mPastEventsSortingOptions;
        } else if (EVENTS_TODAY.equals(eventType)) {
            return mTodayEventsSortingOptions;
        } else if (EVENTS_UPCOMING.equals(eventType)) {
            return mUpcomingEventsSortingOptions;
        } else {
            return mAllEventsSortingOptions;
        }
    }

    /**
     * Starts with the phase flag true and the four arrival flags false; isAllTabsLoaded needs all
     * five to be true.
     */
    private class EventsFirstTimeLoadedController {
        private boolean isPastEventsLoadedFirstTime;
        private boolean isTodayEventsLoadedFirstTime;
        private boolean isEventsLoadedFirstTime = true;
        private boolean isAllEventsLoadedFirstTime;
        private boolean isUpcomingEventsLoadedFirstTime;

        public void setTodayEventsLoadedFirstTime(boolean todayEventsLoadedFirstTime) {
            isTodayEventsLoadedFirstTime = todayEventsLoadedFirstTime;
        }

        public void setPastEventsLoadedFirstTime(boolean pastEventsLoadedFirstTime) {
            isPastEventsLoadedFirstTime = pastEventsLoadedFirstTime;
        }

        public void setUpcomingEventsLoadedFirstTime(boolean upcomingEventsLoadedFirstTime) {
            isUpcomingEventsLoadedFirstTime = upcomingEventsLoadedFirstTime;
        }

        public void setAllEventsLoadedFirstTime(boolean allEventsLoadedFirstTime) {
            isAllEventsLoadedFirstTime = allEventsLoadedFirstTime;
        }

        public void setEventsLoadedFirstTime(boolean eventsLoadedFirstTime) {
            isEventsLoadedFirstTime = eventsLoadedFirstTime;
        }

        public boolean isEventsLoadedFirstTime() {
            return isEventsLoadedFirstTime;
        }

        boolean isAllTabsLoaded() {
            return isPastEventsLoadedFirstTime && isTodayEventsLoadedFirstTime && isUpcomingEventsLoadedFirstTime && isAllEventsLoadedFirstTime && isEventsLoadedFirstTime;
        }
    }

    /**
     * Reopening the phase leaves the four arrival flags true from before, so the next list that
     * loads picks a tab straight away.
     */
    public void setEventsLoadedFirstTime(boolean eventsLoadedFirstTime) {
        mEventsFirstTimeLoadedController.setEventsLoadedFirstTime(eventsLoadedFirstTime);
    }

    public boolean isEventsLoadedFirstTime() {
        return mEventsFirstTimeLoadedController.isEventsLoadedFirstTime();
    }

}
