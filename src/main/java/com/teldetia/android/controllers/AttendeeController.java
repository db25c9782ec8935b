/*
 * Drives the attendee list screen by keeping three separately paged registration lists (all,
 * approved, unapproved), each with its own sort order and fully-loaded flag, and reporting every
 * result to AttendeeFragment. loadData fetches the first page from offset 0 and replaces a list.
 * onScroll calls getNextBatch when fewer than 15 rows remain past the given offset, and
 * getNextBatch requests from the list's current size and appends. mIsDataUpdating allows one page
 * request at a time and is also held by a search until onSearchFinished. Check-ins go through the
 * same ApiManager, and setCheckedStatus copies a result into the all list.
 */
package com.teldetia.android.controllers;

import android.text.TextUtils;

import com.teldetia.android.api.abstracts.BatchCallbacks;
import com.teldetia.android.api.abstracts.Callbacks;
import com.teldetia.android.api.abstracts.ErrorResponse;
import com.teldetia.android.api.retrofit.Converter;
import com.teldetia.android.fragments.AttendeeFragment;
import com.teldetia.android.models.CheckedIn;
import com.teldetia.android.models.Registration;

import java.util.ArrayList;
import java.util.List;

public class AttendeeController extends BaseListController {

    private final AttendeeFragment mView;

    private final int mEventId;
    private final int mDateTimeId;
    /**
     * Each flag is set from the last page response for its status. True means the server reported
     * no more rows, and infinite scroll is then disabled.
     */
    protected boolean mIsAllDataFullyLoaded;
    protected boolean mIsApprovedDataFullyLoaded;
    protected boolean mIsUnapprovedDataFullyLoaded;
    /**
     * Allows only one page request at a time. onScroll and loadDataForQuery set it. It is cleared
     * when a page succeeds or fails, by an empty query, or by onSearchFinished.
     */
    protected boolean mIsDataUpdating;

    private SortingOptions mAllSortingOptions;
    private SortingOptions mApprovedSortingOptions;
    private SortingOptions mUnapprovedSortingOptions;

    protected List<Registration> mAllData;
    protected List<Registration> mApprovedData;
    protected List<Registration> mUnapprovedData;
    /**
     * Stays null until setSearchedData is called, because the constructor creates only the three
     * status lists.
     */
    protected List<Registration> mSearchedData;

    /**
     * This is the tab currently shown, and getFirstElement, the scroll threshold and paging all
     * follow it.
     */
    private RegistrationStatus mRegistrationStatus;

    /**
     * All lists start empty and all orders start at NameAsc, with the All tab current.
     */
    public AttendeeController(AttendeeFragment view, int eventId, int dateTimeId) {
        mView = view;
        mEventId = eventId;
        mDateTimeId = dateTimeId;
        mAllData = new ArrayList<>();
        mApprovedData = new ArrayList<>();
        mUnapprovedData = new ArrayList<>();
        mAllSortingOptions = SortingOptions.NameAsc;
        mApprovedSortingOptions = SortingOptions.NameAsc;
        mUnapprovedSortingOptions = SortingOptions.NameAsc;
        mRegistrationStatus = RegistrationStatus.All;
    }

    /**
     * Replaces the list rather than appending to it. The setters turn null into an empty list, so
     * getData never returns null for the three statuses.
     */
    public void setData(RegistrationStatus status, List<Registration> data) {
        switch (status) {
            case All:
                setAllData(data);
                break;
            case Approved:
                setApprovedData(data);
                break;
            case Unapproved:
                setUnapprovedData(data);
                break;
        }
    }

    public void setAllData(List<Registration> data) {
        if (null == data) {
            data = new ArrayList<>();
        }
        mAllData = data;
    }

    public void setApprovedData(List<Registration> data) {
        if (null == data) {
            data = new ArrayList<>();
        }
        mApprovedData = data;
    }

    public void setUnapprovedData(List<Registration> data) {
        if (null == data) {
            data = new ArrayList<>();
        }
        mUnapprovedData = data;
    }

    public void setSearchedData(List<Registration> data) {
        mSearchedData = data;
    }

    public List<Registration> getAllData() {
        return mAllData;
    }

    public List<Registration> getApprovedData() {
        return mApprovedData;
    }

    public List<Registration> getUnapprovedData() {
        return mUnapprovedData;
    }

    public List<Registration> getSearchedData() {
        return mSearchedData;
    }

    /**
     * Returns the live list, not a copy. Changes made by a caller therefore alter the controller's
     * state and the identity check in getNextBatch.
     */
    public List<Registration> getData(RegistrationStatus status) {
        switch (status) {
            case All:
                return getAllData();
            case Approved:
                return getApprovedData();
            case Unapproved:
                return getUnapprovedData();
            default:
                return getAllData();
        }
    }

    /***************** SORTING *****************/

    private void setAllSortingOptions(SortingOptions sortingOptions) {
        mAllSortingOptions = sortingOptions;
    }

    private void setApprovedSortingOptions(SortingOptions sortingOptions) {
        mApprovedSortingOptions = sortingOptions;
    }

    private void setUnapprovedSortingOptions(SortingOptions sortingOptions) {
        mUnapprovedSortingOptions = sortingOptions;
    }

    /**
     * Storing the order alone changes nothing on screen. The list is reloaded from offset 0 with
     * the new order, which replaces the previous pages when the response arrives.
     */
    public void setSortingOptions(RegistrationStatus status, SortingOptions sortingOptions) {
        switch (status) {
            case All:
                setAllSortingOptions(sortingOptions);
                break;
            case Approved:
                setApprovedSortingOptions(sortingOptions);
                break;
            case Unapproved:
                setUnapprovedSortingOptions(sortingOptions);
                break;
        }
        // The buttons and the loading indicator update before the request, so the view shows the
        // chosen order while it waits.
        mView.setSortingButtons(sortingOptions);
        mView.onDataStartLoading();
        loadData(status);
    }

    private SortingOptions getAllSortingOptions() {
        return mAllSortingOptions;
    }

    private SortingOptions getApprovedSortingOptions() {
        return mApprovedSortingOptions;
    }

    private SortingOptions getUnapprovedSortingOptions() {
        return mUnapprovedSortingOptions;
    }

    public SortingOptions getSortingOptions(RegistrationStatus status) {
        switch (status) {
            case All:
                return getAllSortingOptions();
            case Approved:
                return getApprovedSortingOptions();
            case Unapproved:
                return getUnapprovedSortingOptions();
        }
        return getAllSortingOptions();
    }

    public boolean isDataFullyLoaded(RegistrationStatus status) {
        switch (status) {
            case All:
                return mIsAllDataFullyLoaded;
            case Approved:
                return mIsApprovedDataFullyLoaded;
            case Unapproved:
                return mIsUnapprovedDataFullyLoaded;
        }
        return mIsAllDataFullyLoaded;
    }

    /*******************************************/

    public Registration getFirstElement() {
        // Null when the current tab's list is empty.
        List<Registration> list = getData(mRegistrationStatus);
        if (null != list && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    protected boolean isThresholdGained(int offset) {
        // Example: with 40 rows loaded and offset 30, 40 - 30 = 10 < 15, so a page is requested.
        // At offset 20 the gap is 20, so no page is requested.
        return getData(mRegistrationStatus).size() - offset < 15;
    }

    /**
     * Always starts at offset 0 and replaces the list. The response is stored before onDataLoaded
     * runs, so getData already returns it there, and the fully-loaded flag is set last, which
     * toggles infinite scroll.
     */
    public void loadData(final RegistrationStatus status) {
        BatchCallbacks callbacks = new BatchCallbacks<List<Registration>>() {
            @Override
            public void onSuccess(List<Registration> response, boolean isFullyLoaded) {
                setData(status, response);
                mView.onDataLoaded(status, response);
                setIsDataFullyLoaded(status, isFullyLoaded);
            }

            @Override
            public void onError(ErrorResponse error) {
                // Only the message reaches the view, and the list and its flag keep their previous
                // values.
                String message = Converter.getErrorMessage(error);
                mView.onDataLoadingError(message);
            }
        };

        switch (status) {
            case All:
                getApiManager().getRegistrationList(mEventId, mDateTimeId, callbacks, 0, status, mAllSortingOptions);
                break;
            case Approved:
                getApiManager().getRegistrationList(mEventId, mDateTimeId, callbacks, 0, status, mApprovedSortingOptions);
                break;
            case Unapproved:
                getApiManager().getRegistrationList(mEventId, mDateTimeId, callbacks, 0, status, mUnapprovedSortingOptions);
                break;
        }
    }

    public void onScroll(int offset) {
        // Requests only for the tab currently shown, and only when no other page or search is in
        // progress.
        if (isThresholdGained(offset) && !mIsDataUpdating) {
            mIsDataUpdating = true;
            mView.onStartUpdating();
            getNextBatch(mRegistrationStatus);
        }
    }

    public void setIsDataFullyLoaded(RegistrationStatus status, boolean fullyLoaded) {
        // The scroll listener is updated for the status passed in, even when that status is not
        // the tab on screen.
        setInfiniteScrollStatus(fullyLoaded);
        switch (status) {
            case All:
                mIsAllDataFullyLoaded = fullyLoaded;
                break;
            case Approved:
                mIsApprovedDataFullyLoaded = fullyLoaded;
                break;
            case Unapproved:
                mIsUnapprovedDataFullyLoaded = fullyLoaded;
                break;
        }
    }

    public boolean getIsDataFullyLoaded(RegistrationStatus status) {
        switch (status) {
            case All:
                return mIsAllDataFullyLoaded;
            case Approved:
                return mIsApprovedDataFullyLoaded;
            case Unapproved:
                return mIsUnapprovedDataFullyLoaded;
        }
        return false;
    }

    public void setInfiniteScrollStatus(boolean finished) {
        if (finished) {
            mView.disableInfiniteScroll();
        } else {
            mView.enableInfiniteScroll();
        }
    }

    /**
     * status is captured when the request starts. If the user switches status before the response
     * arrives, the page is still appended to the original list. A page for a list that was
     * reloaded meanwhile (a new order or a refresh) belongs to the old list and is dropped.
     */
    protected void getNextBatch(final RegistrationStatus status) {
        // Keeping the list object, not its size, lets the callback detect a reload: loadData
        // installs a new list, so the identity test below fails and the stale page is dropped.
        final List<Registration> requestedList = getData(status);
        BatchCallbacks callbacks = new BatchCallbacks<List<Registration>>() {
            @Override
            public void onSuccess(List<Registration> response, boolean isFullyLoaded) {
                if (getData(status) == requestedList) {
                    addData(status, response);
                    mView.onDataUpdated(status, response);
                    setIsDataFullyLoaded(status, isFullyLoaded);
                } else {
                    // Only the loading ends.
                    mView.onDataUpdated(status, new ArrayList<Registration>());
                }
                // Cleared on both branches, so a dropped page does not block later paging.
                mIsDataUpdating = false;
            }

            @Override
            public void onError(ErrorResponse error) {
                String message = Converter.getErrorMessage(error);
                // Removing the scroll listener stops further paging on this screen after a failed
                // page.
                mView.removeScrollListener();
                mView.onDataUpdatingError(message);
                mIsDataUpdating = false;
            }
        };

        switch (status) {
            case All:
                // The offset is the list's current size, so with 30 rows loaded the request starts
                // at row 30.
                getApiManager().getRegistrationList(mEventId, mDateTimeId, callbacks, mAllData.size(), status, mAllSortingOptions);
                break;
            case Approved:
                getApiManager().getRegistrationList(mEventId, mDateTimeId, callbacks, mApprovedData.size(), status, mApprovedSortingOptions);
                break;
            case Unapproved:
                getApiManager().getRegistrationList(mEventId, mDateTimeId, callbacks, mUnapprovedData.size(), status, mUnapprovedSortingOptions);
                break;
        }
    }

    private void addData(RegistrationStatus status, List<Registration> data) {
        switch (status) {
            case All:
                mAllData.addAll(data);
                break;
            case Approved:
                mApprovedData.addAll(data);
                break;
            case Unapproved:
                mUnapprovedData.addAll(data);
                break;
        }
    }

    /**
     * Sends force = false. A failure passes the registration and the whole ErrorResponse to the
     * view, while forceCheckIn passes only the message.
     */
    public void checkIn(final Registration registration) {
        getApiManager().checkIn(registration.getId(), mDateTimeId, false, new Callbacks<CheckedIn>() {
            @Override
            public void onSuccess(CheckedIn response) {
                mView.onCheckedStatusSuccess(registration, response);
            }

            @Override
            public void onError(ErrorResponse error) {
                mView.onCheckedStatusError(registration, error);
            }
        });
    }

    public void forceCheckIn(final Registration registration) {
        getApiManager().checkIn(registration.getId(), mDateTimeId,
                true, new Callbacks<CheckedIn>() {
                    @Override
                    public void onSuccess(CheckedIn response) {
                        mView.onForceCheckSuccess(registration, response);
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        String message = Converter.getErrorMessage(error);
                        mView.onForceCheckError(message);
                    }
                });
    }

    public List<Registration> getFullyLoadedAllData() {
        // Null until the all list has reached its last page, so callers get either the complete
        // list or nothing.
        return mIsAllDataFullyLoaded ? mAllData : null;
    }

    /**
     * Updates only the first match by id in the all list. The approved, unapproved and searched
     * lists are not touched, and null entries are skipped.
     */
    public void setCheckedStatus(Registration registration, CheckedIn checkedIn) {
        if (null == registration || null == checkedIn) {
            return;
        }
        int registrationId = registration.getId();
        for (Registration current : mAllData) {
            if (null != current) {
                // Update the registration
                if (current.getId() == registrationId) {
                    current.setCheckedStatus(checkedIn);
                    break;
                }
            }
        }
    }

    public void loadDataForQuery(String query) {
        // An empty or null query shows the all list without a request. Otherwise mIsDataUpdating
        // stays true through the request and after it until onSearchFinished, which keeps onScroll
        // from paging during a search.
        if (TextUtils.isEmpty(query)) {
            mView.onSearchResult(mAllData);
            mIsDataUpdating = false;
        } else {
            mIsDataUpdating = true;
            Callbacks callbacks = new Callbacks<List<Registration>>() {
                @Override
                public void onSuccess(List<Registration> response) {
                    mView.onSearchResult(response);
                }

                @Override
                public void onError(ErrorResponse error) {
                    String message = Converter.getErrorMessage(error);
                    mView.onDataLoadingError(message);
                }
            };
            getApiManager().getRegistrationsByQuery(mEventId, mDateTimeId, query, callbacks);
        }
    }

    public void onSearchFinished() {
        mIsDataUpdating = false;
    }

    public RegistrationStatus getCurrentRegistrationStatus() {
        return mRegistrationStatus;
    }

    /**
     * Switching tabs loads nothing. It only brings infinite scroll and the sorting buttons in line
     * with the stored state of the chosen list.
     */
    public void setRegistrationsStatus(RegistrationStatus registrationStatus) {
        mRegistrationStatus = registrationStatus;
        setInfiniteScrollStatus(getIsDataFullyLoaded(registrationStatus));
        mView.setSortingButtons(getSortingOptions(registrationStatus));
    }
}
