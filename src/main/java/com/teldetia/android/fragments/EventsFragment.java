package com.teldetia.android.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teldetia.android.R;
import com.teldetia.android.adapters.EventAdapter;
import com.teldetia.android.adapters.listeners.EventListListener;
import com.teldetia.android.app.Const;
import com.teldetia.android.controllers.EventController;
import com.teldetia.android.fragments.empty.listeners.EventsEmptyListener;
import com.teldetia.android.fragments.listeners.EventListener;
import com.teldetia.android.models.Event;
import com.teldetia.android.utils.AnimationUtils;
import com.teldetia.android.utils.OnEventUpdateListener;
import com.teldetia.android.utils.OnSearchQueryListener;
import com.teldetia.android.utils.simple.listeners.SimpleOnTabSelectedListener;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment class represents view for managing events list.
 */
public class EventsFragment extends BaseFragment implements EventListListener, SwipeRefreshLayout.OnRefreshListener,
        OnSearchQueryListener, OnEventUpdateListener, View.OnClickListener {

    private EventListener mListener;

    /**
     * Stays in memory because the fragment is retained, and onSaveInstanceState writes here, not
     * to outState. Null means the view has never been built, and onCreateView uses that to choose
     * between first load and restore.
     */
    private Bundle mSavedInstanceState;

    private RecyclerView mListView;

    private EventAdapter mAdapter;

    private TabLayout mTabLayout;

    private SwipeRefreshLayout mRefreshLayout, mEmptyView;

    private EventController mController;

    private ImageView mSortingBtnNameAsc, mSortingBtnNameDesc, mSortingBtnDateAsc, mSortingBtnDateDesc;

    private LinearLayout mSortLayout;

    private String mSearchQuery;

    private boolean isScrolledDown;

    private boolean isInfiniteScroll;

    private int mCurrentSelectedEventPosition = 0;

    /**
     * Creates a new retained instance of the fragment
     *
     * @return {@link EventsFragment}
     */
    public static EventsFragment newInstance() {
        EventsFragment fragment = new EventsFragment();
        // Being retained keeps this instance, its controller and mSavedInstanceState across
        // activity recreation, because onCreate does not run again for the same instance.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Falls back to an empty listener, so mListener is never null after attach even when the
        // host activity does not implement EventListener.
        mListener = (activity instanceof EventListener) ? (EventListener) activity : new EventsEmptyListener();
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Same fallback as the Activity overload; this one is the overload called on API 23 and
        // up.
        mListener = (context instanceof EventListener) ? (EventListener) context : new EventsEmptyListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Replaced rather than nulled, so controller callbacks that arrive after detach do nothing
        // instead of throwing.
        mListener = new EventsEmptyListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create new controller
        mController = new EventController(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event, container, false);

        // Set up tabs
        setUpDateTabs(view);
        // Set up progress view
        mRefreshLayout = view.findViewById(R.id.event_refresh);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setSize(SwipeRefreshLayout.LARGE);

        // Sorting buttons
        mSortLayout = view.findViewById(R.id.layout_sort);
        mSortingBtnNameAsc = view.findViewById(R.id.icon_sort_name_asc);
        mSortingBtnNameDesc = view.findViewById(R.id.icon_sort_name_desc);
        mSortingBtnDateAsc = view.findViewById(R.id.icon_sort_date_asc);
        mSortingBtnDateDesc = view.findViewById(R.id.icon_sort_date_desc);
        view.findViewById(R.id.layout_sort_date_asc).setOnClickListener(this);
        view.findViewById(R.id.layout_sort_date_desc).setOnClickListener(this);
        view.findViewById(R.id.layout_sort_name_asc).setOnClickListener(this);
        view.findViewById(R.id.layout_sort_name_desc).setOnClickListener(this);

        // Sorting starting options
        isScrolledDown = false;
        // Set up empty view
        mEmptyView = view.findViewById(R.id.list_empty_view);
        // The empty view is also a SwipeRefreshLayout, so pull-to-refresh still works when there
        // are no events.
        mEmptyView.setOnRefreshListener(this);
        mEmptyView.setSize(SwipeRefreshLayout.LARGE);
        mAdapter = new EventAdapter(getActivity(), this);
        // Set up list view
        mListView = view.findViewById(R.id.event_list);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListView.setAdapter(mAdapter);

        //-- View created first time or view recreated
        if (mSavedInstanceState != null) {
            // Restoring saved list state
            String currentEventType = mSavedInstanceState.getString(EXTRA_CURRENT_LOADED_EVENTS_TYPE);
            int eventPosition = mSavedInstanceState.getInt(EXTRA_CURRENT_LOADED_EVENTS_POSITION);
            mSearchQuery = mSavedInstanceState.getString(EXTRAS_SEARCH_QUERY);

            // View was recreated
            List<Event> list = mController.getSearchedEvents() != null ? mController.getSearchedEvents() :
                    mController.getDataByType(currentEventType);

            if (isInSearchMode()) {
                // Restore search mode
                onSearchResult(list);
                mListener.setSearchQuery(mSearchQuery);
            } else {
                // Recreating recycler view
                selectTab(currentEventType);
                setUpAdditionalViews(currentEventType);
                mAdapter.setData(mController.getDataByType(currentEventType), currentEventType);
            }

            // The restored position indexes whichever list was chosen above. A missing key reads
            // as 0, the first item.
            if (list != null && !list.isEmpty()) {
                mListener.showItem(list.get(eventPosition));
                highLightItem(eventPosition);
                mCurrentSelectedEventPosition = eventPosition;
                mListView.scrollToPosition(mCurrentSelectedEventPosition);
            } else {
                mListener.showItem(null);
            }
        } else {
            // View was created first time
            mSavedInstanceState = new Bundle();
            // Select default tab
            selectDefaultTab();
            // Start event loading and update
            mListener.onDataStartLoading();
            // Results arrive later through onDataLoaded, showTabAfterDataLoaded or
            // onDataLoadingError.
            mController.onViewCreateFirstTime();
        }

        setUpScrollListener();
        return view;
    }

    /**
     * Highlights list item according to its position in listView
     *
     * @param position position of list item
     */
    private void highLightItem(int position) {
        mAdapter.highLightItem(position);
        mCurrentSelectedEventPosition = position;
    }

    public void onDataStartLoading() {
        mListener.onDataStartLoading();
    }

    /**
     * Responses for a tab the user has already left are dropped. When the controller reports a
     * first-time load, nothing is shown here.
     */
    public void onDataLoaded(List<Event> events, String eventType) {
        // Data loaded - loading cached data to adapter
        // Check if tab wasn't changed
        if (!isCurrentTabHasType(eventType)) {
            // Current tab type is not described. Our work here is done
            return;
        }

        // Check if events was loaded for first time
        if (!mController.isEventsLoadedFirstTime()) {
            // Events was loaded before, refresh data in adapter
            loadDataToAdapter(events, eventType);
        }
    }

    public void showTabAfterDataLoaded(String eventType) {
        // Show tab with first loaded data
        if (eventType.equals(EVENTS_TODAY)) {
            loadDataToAdapter(mController.getTodayEvents(), EVENTS_TODAY);
        } else {
            selectTab(eventType);
        }

        mListener.onDataLoaded();
    }

    /**
     * Replaces the list and resets the selection: the detail pane shows the type's first element,
     * and the list scrolls back to and highlights position 0.
     */
    private void loadDataToAdapter(List<Event> events, String eventType) {
        mAdapter.clearData();
        mAdapter.setData(events, eventType);
        mListener.onDataLoaded();
        removeRefreshIndicators();
        mListener.showItem(mController.getFirstElement(eventType));
        mListView.scrollToPosition(0);
        highLightItem(0);
        // Additional views
        setScrollListenerStatus(eventType);
    }

    public void onDataLoadingError(String message) {
        mAdapter.clearData();
        removeRefreshIndicators();
        mListener.onDataLoadingError(message);
    }

    public void onStartUpdating() {
        mAdapter.showLoading();
        // Pull-to-refresh is blocked while an extra page is loading, so a full reload cannot
        // overlap it.
        mRefreshLayout.setEnabled(false);
    }

    public void onDataUpdated(List<Event> events, String eventType) {
        // Re-enabled before the tab check so refresh comes back even when the result is dropped.
        mRefreshLayout.setEnabled(true);

        // Check if tab was changed
        if (!isCurrentTabHasType(eventType)) {
            // Current tab type is not described. Our work here is done
            return;
        }

        mAdapter.hideLoading();
        mAdapter.addData(events);
        setScrollListenerStatus(eventType);
    }

    public void onDataUpdatingError(String message) {
        mAdapter.hideLoading();
        mRefreshLayout.setEnabled(true);
        mListener.onDataUpdatingError(message);
    }

    private boolean isCurrentTabHasType(String eventType) {
        // Compares positions, so every type other than the three dated ones matches the fourth
        // tab.
        return (mTabLayout.getSelectedTabPosition() == getTabOnEventType(eventType));
    }

    @Override
    public void onEmptyDataSet() {
        showEmptyView();
    }

    @Override
    public void onDataSet() {
        hideEmptyView();
    }

    /**
     * Shows empty view and hides recycler view with other data
     */
    private void showEmptyView() {
        AnimationUtils.hideViewWithFadeOut(mRefreshLayout);
        AnimationUtils.showViewWithFadeIn(mEmptyView);
    }

    /**
     * Hides empty view and shows recycler view with other data
     */
    private void hideEmptyView() {
        AnimationUtils.hideViewWithFadeOut(mEmptyView);
        AnimationUtils.showViewWithFadeIn(mRefreshLayout);
    }

    /**
     * Updates logo on events after its changing in user settings
     *
     * @param logoUrl new user logo url
     */
    public void refreshUserLogoThumbnail(String logoUrl) {
        mAdapter.refreshUserLogoThumbnailUrl(logoUrl);
    }

    /**
     * Creates tabs in tab layout
     */
    private void setUpDateTabs(View view) {
        mTabLayout = view.findViewById(R.id.event_date_filter);
        // The tab order must match getTabOnEventType and getTypeOnTab: 0 today, 1 upcoming, 2
        // past, 3 all.
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.filter_today));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.filter_incoming));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.filter_past));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.filter_none));

        mTabLayout.setOnTabSelectedListener(new SimpleOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onTabPositionSelected(tab.getPosition());
            }
        });
    }

    /**
     * Get tab index for event type
     *
     * @param eventType type of event
     * @return tabIndex
     */
    private int getTabOnEventType(String eventType) {
        // Any unknown type, including "EVENTS_ALL", maps to tab 3.
        switch (eventType) {
            case EVENTS_TODAY:
                return 0;
            case EVENTS_UPCOMING:
                return 1;
            case EVENTS_PAST:
                return 2;
        }
        return 3;
    }

    /**
     * Starts new event request or shows cached event data when user selects tab
     *
     * @param position position of current selected tab
     */
    private void onTabPositionSelected(int position) {
        // Returning if in search mode and none tab is selected
        if (isInSearchMode()) {
            // In search mode the fourth tab holds the search results, so selecting it keeps them.
            // Any other tab ends the search first.
            if (getTypeOnTab(position).equals(EVENTS_ALL)) {
                return;
            } else {
                onSearchQueryClose();
                mListener.closeSearchView();
            }
        }

        // Hide infinite refresh progress
        mAdapter.hideLoading();
        // Selecting event type on index
        String eventType = getTypeOnTab(position);
        List<Event> list = mController.getEventsForFilterType(eventType);
        // Stopping scrolling down
        isScrolledDown = false;
        loadDataToAdapter(list, eventType);
        setUpAdditionalViews(getCurrentSelectedEventsType());
    }

    /**
     * Sets up additional views for list
     *
     * @param eventType type of event
     */
    private void setUpAdditionalViews(String eventType) {
        setScrollListenerStatus(eventType);
        setSortingButtons(mController.getSortingOptionsByEventType(eventType));
        showSortingToolbar();
    }

    /**
     * Returns currently selected events type
     */
    public String getCurrentSelectedEventsType() {
        // Saving on what type of events were on list
        return getTypeOnTab(mTabLayout.getSelectedTabPosition());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the retained field is written, so this state lasts across recreation of this
        // instance and not beyond it.
        mSavedInstanceState.putString(EXTRA_CURRENT_LOADED_EVENTS_TYPE, getCurrentSelectedEventsType());
        mSavedInstanceState.putInt(EXTRA_CURRENT_LOADED_EVENTS_POSITION, mCurrentSelectedEventPosition);
        mSavedInstanceState.putString(EXTRAS_SEARCH_QUERY, mSearchQuery);
    }

    @Override
    public void onItemClick(Event event) {
        // indexOf returns -1 when the event is not in the adapter's current data.
        mCurrentSelectedEventPosition = mAdapter.getData().indexOf(event);
        mListener.onItemSelected(event);
    }

    @Override
    public void onRefresh() {
        // A pull always reloads the type of the selected tab, whichever of the two refresh layouts
        // was pulled.
        int currentTabIndex = mTabLayout.getSelectedTabPosition();
        String eventType = getTypeOnTab(currentTabIndex);
        mController.loadData(eventType);
    }

    /**
     * Hide event refreshing indicator
     */
    private void removeRefreshIndicators() {
        mRefreshLayout.setRefreshing(false);
        // Both are stopped because the pull may have started on either one.
        mEmptyView.setRefreshing(false);
    }

    /**
     * Enable or disable refresh indicators
     *
     * @param enabled state of refresh indicators
     */
    private void setEnabledRefreshIndicator(boolean enabled) {
        mRefreshLayout.setEnabled(enabled);
        mEmptyView.setEnabled(enabled);
    }

    /**
     * Select default tab
     */
    private void selectDefaultTab() {
        selectTab(EVENTS_TODAY);
    }

    /**
     * Select tab of type
     */
    private void selectTab(String eventType) {
        // Calculating tab position for event type and select tab
        TabLayout.Tab tab = mTabLayout.getTabAt(getTabOnEventType(eventType));
        // getTabAt returns null for an out-of-range index. The indexes here are always 0 to 3.
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * Loads data for search
     *
     * @param query search query
     */
    @Override
    public void onSearchQuerySubmit(String query) {
        // Remove scroll listener
        removeScrollListener();

        // Load data for query
        mListener.onDataStartLoading();
        mController.loadDataForQuery(query);
        // Search mode itself is decided by the controller's searched list, not by this query.
        mSearchQuery = query;
    }

    /**
     * Close search mode
     */
    @Override
    public void onSearchQueryClose() {
        // Does nothing unless a search result is being shown.
        if (isInSearchMode()) {
            // Select tab after close search mode
            selectTab(getCurrentSelectedEventsType());
            // Clear saved search data
            mController.onSearchFinished();
            // Loading currently selected tab
            List<Event> dataByType = mController.getDataByType(getCurrentSelectedEventsType());
            mAdapter.animateTo(dataByType, getCurrentSelectedEventsType());
            if (dataByType != null && !dataByType.isEmpty()) {
                mListener.showItem(dataByType.get(0));
                highLightItem(0);
            }
            // Restore scroll listener
            setUpScrollListener();
            // Enable refresh indicators
            setEnabledRefreshIndicator(true);
            setEnabledSortingToolbar(true);
            showSortingToolbar();
            // Search finished
            mController.setSearchedEvents(null);
        }
    }

    /**
     * Shows desired search result on list
     *
     * @param events list of searched events
     */
    public void onSearchResult(List<Event> events) {
        // Selecting the fourth tab may run onTabPositionSelected; the list passed to animateTo
        // below then replaces whatever it loaded.
        selectTab(EVENTS_ALL);
        mAdapter.animateTo(events, getCurrentSelectedEventsType());
        mListener.onDataLoaded();
        if (events != null && !events.isEmpty()) {
            mListener.showItem(events.get(0));
            highLightItem(0);
        } else {
            mListener.showItem(null);
        }
        setEnabledRefreshIndicator(false);
        setEnabledSortingToolbar(false);
        // Save search results
        mController.setSearchedEvents(events == null ? new ArrayList<Event>() : events);
    }

    /**
     * Gets search mode state
     *
     * @return true if app in search mode
     */
    private boolean isInSearchMode() {
        // An empty list still counts as search mode.
        return mController.getSearchedEvents() != null;
    }

    /**
     * Sets whether scrolling the list should request more data
     *
     * @param eventType current events selection type
     */
    public void setScrollListenerStatus(String eventType) {
        // Further pages are requested on scroll only until the controller reports the type fully
        // loaded.
        isInfiniteScroll = !mController.isDataFullyLoaded(eventType);
    }

    /**
     * Creates and enables scroll listener for list. Check page scroll
     */
    public void setUpScrollListener() {
        // Remove old listeners
        mListView.clearOnScrollListeners();
        // Add new listener
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Show or hide sorting toolbar when scrolling stops
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isScrolledDown) {
                        onScrolledDown();
                    } else {
                        onScrolledUp();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Checking scrollState for direction calculating (up or down)
                if (Math.abs(dy) >= SCROLL_SENSITIVITY) {
                    isScrolledDown = dy > 0;
                }
                // Infinite scroll
                if (isInfiniteScroll) {
                    // find last completely visible item
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    int visibleTabIndex = mTabLayout.getSelectedTabPosition();
                    String eventType = getTypeOnTab(visibleTabIndex);
                    mController.onScroll(lastVisibleItem, eventType);
                }
            }
        });
    }

    /**
     * Removes scroll listeners from list
     */
    public void removeScrollListener() {
        mListView.clearOnScrollListeners();
    }

    @Override
    public void onEventUpdate(Event event) {
        // Null updates are ignored, so neither the controller nor the adapter sees them.
        if (event == null) {
            return;
        }
        mController.updateEvent(event);
        mAdapter.updateEvent(event);
    }

    /**
     * Handle event while user scrolls to top of the page
     */
    void onScrolledUp() {
        showSortingToolbar();
    }

    /**
     * Handle event while user scrolls down from top of the page
     */
    void onScrolledDown() {
        hideSortingToolbar();
    }

    /**
     * Shows sorting toolbar
     */
    void showSortingToolbar() {
        mSortLayout.animate().translationY(0);
    }

    /**
     * Hides sorting toolbar
     */
    void hideSortingToolbar() {
        // Slides the toolbar down by its own height to move it out of view; translationY 0 brings
        // it back.
        mSortLayout.animate().translationY(mSortLayout.getHeight());
    }

    /**
     * Enables or disables sorting toolbar
     *
     * @param enabled state of sorting panel
     */
    void setEnabledSortingToolbar(boolean enabled) {
        // GONE also frees the toolbar's space in the layout, unlike the translation used while
        // scrolling.
        mSortLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Highlights needed sorting btn
     *
     * @param options sorting enum
     */
    public void setSortingButtons(Const.SortingOptions options) {
        // Clear previously chosen option
        clearSortingBtnStatus();
        // Highlight sorting option
        switch (options) {
            case DateAsc:
                mSortingBtnDateAsc.setImageResource(R.drawable.icon_sort_19_on);
                break;
            case DateDesc:
                mSortingBtnDateDesc.setImageResource(R.drawable.icon_sort_91_on);
                break;
            case NameAsc:
                mSortingBtnNameAsc.setImageResource(R.drawable.icon_sort_az_on);
                break;
            case NameDesc:
                mSortingBtnNameDesc.setImageResource(R.drawable.icon_sort_za_on);
                break;
        }
    }

    /**
     * Clears selected sorting buttons
     */
    private void clearSortingBtnStatus() {
        // Every icon is turned off first, so at most one shows as selected after
        // setSortingButtons.
        mSortingBtnDateAsc.setImageResource(R.drawable.icon_sort_19_off);
        mSortingBtnDateDesc.setImageResource(R.drawable.icon_sort_91_off);
        mSortingBtnNameAsc.setImageResource(R.drawable.icon_sort_az_off);
        mSortingBtnNameDesc.setImageResource(R.drawable.icon_sort_za_off);
    }

    /**
     * Handle sorting button clicks
     *
     * @param v clicked sorting button
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_sort_date_asc: {
                // A click only hands the option to the controller for the current type; no icon is
                // changed here.
                mController.setSortingOptions(getCurrentSelectedEventsType(), Const.SortingOptions.DateAsc);
                break;
            }
            case R.id.layout_sort_date_desc: {
                mController.setSortingOptions(getCurrentSelectedEventsType(), Const.SortingOptions.DateDesc);
                break;
            }
            case R.id.layout_sort_name_asc: {
                mController.setSortingOptions(getCurrentSelectedEventsType(), Const.SortingOptions.NameAsc);
                break;
            }
            case R.id.layout_sort_name_desc: {
                mController.setSortingOptions(getCurrentSelectedEventsType(), Const.SortingOptions.NameDesc);
                break;
            }
        }
    }

    /**
     * Gets type of event on index
     *
     * @param index type index
     * @return type of event
     */
    private String getTypeOnTab(int index) {
        switch (index) {
            case 0:
                return EVENTS_TODAY;
            case 1:
                return EVENTS_UPCOMING;
            case 2:
                return EVENTS_PAST;
        }
        // Every index other than 0 to 2 gives "EVENTS_ALL", including -1 when no tab is selected.
        return EVENTS_ALL;
    }
}
