/*
 * Shows a tabbed, sortable list of registrations for one event date, and passes selection,
 * check-in and loading state to the host activity through an AttendeeListener. The fragment asks
 * AttendeeController to load, search, sort, page or check in, and public callbacks such as
 * onDataLoaded, onDataUpdated and onCheckedStatusSuccess update the AttendeeAdapter and the
 * listener. The current RegistrationStatus is read from the selected tab each time it is needed.
 * Search mode means only that the controller holds searched data. Restorable view state lives in
 * the fragment's own Bundle, which outlives view rebuilds because the instance is retained.
 */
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
import com.teldetia.android.adapters.AttendeeAdapter;
import com.teldetia.android.adapters.listeners.AttendeeListListener;
import com.teldetia.android.api.abstracts.ErrorResponse;
import com.teldetia.android.api.retrofit.Converter;
import com.teldetia.android.controllers.AttendeeController;
import com.teldetia.android.fragments.dialogs.ForceCheckDialog;
import com.teldetia.android.fragments.empty.listeners.AttendeeEmptyListener;
import com.teldetia.android.fragments.listeners.AttendeeListener;
import com.teldetia.android.models.CheckedIn;
import com.teldetia.android.models.Registration;
import com.teldetia.android.utils.AnimationUtils;
import com.teldetia.android.utils.OnCheckInListener;
import com.teldetia.android.utils.OnSearchQueryListener;
import com.teldetia.android.utils.simple.listeners.SimpleOnTabSelectedListener;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AttendeeFragment extends BaseFragment implements AttendeeListListener,
		SwipeRefreshLayout.OnRefreshListener, OnSearchQueryListener, OnCheckInListener, ForceCheckDialog.OnConfirmListener, View.OnClickListener {

	private SwipeRefreshLayout mRefreshLayout;
	private SwipeRefreshLayout mEmptyView;
	private AttendeeListener mListener;
	private AttendeeController mController;
	private AttendeeAdapter mAdapter;
	private TabLayout mTabLayout;
	/**
	 * Null only before the first onCreateView, which then creates it, so a null value marks a
	 * first build and a non-null one marks a rebuild of the retained instance.
	 */
	private Bundle mSavedInstanceState;
	private String mSearchQuery;
	private RecyclerView mListView;
	/**
	 * Index of the highlighted row in the adapter's list; saved in onSaveInstanceState and
	 * restored in onCreateView. After onItemClick it is -1 if the clicked registration is not in
	 * the adapter's list.
	 */
	private int mCurrentSelectedItemPosition = 0;

	// Sorting Toolbar views
	private LinearLayout mSortingToolbar;

	/**
	 * setSortingButtons switches these icons between their on and off drawables; the clickable
	 * containers around them are separate views.
	 */
	private ImageView mSortingBtnNameAsc;
	private ImageView mSortingBtnNameDesc;

	private ImageView mSortingBtnDateAsc;
	private ImageView mSortingBtnDateDesc;

	/**
	 * Clicks go to the four enclosing layouts, whose ids onClick matches; the icons themselves get
	 * no listener.
	 */
	private void setUpSortingToolbar(View view) {
		mSortingToolbar = view.findViewById(R.id.layout_sort);
		mSortingBtnNameAsc = view.findViewById(R.id.icon_sort_name_asc);
		mSortingBtnNameDesc = view.findViewById(R.id.icon_sort_name_desc);
		mSortingBtnDateAsc = view.findViewById(R.id.icon_sort_date_asc);
		mSortingBtnDateDesc = view.findViewById(R.id.icon_sort_date_desc);
		view.findViewById(R.id.layout_sort_date_asc).setOnClickListener(this);
		view.findViewById(R.id.layout_sort_date_desc).setOnClickListener(this);
		view.findViewById(R.id.layout_sort_name_asc).setOnClickListener(this);
		view.findViewById(R.id.layout_sort_name_desc).setOnClickListener(this);
	}

	private void setUpRegistrationStatusTabs(View view) {
		mTabLayout = view.findViewById(R.id.attendee_status_filter);
		mTabLayout.addTab(mTabLayout.newTab().setText(R.string.attendee_fragment_tab_title_all));
		mTabLayout.addTab(mTabLayout.newTab().setText(R.string.attendee_fragment_tab_title_approved));
		mTabLayout.addTab(mTabLayout.newTab().setText(R.string.attendee_fragment_tab_title_unapproved));

		// Set only after the three tabs are added, so the automatic selection of the first added
		// tab does not reach onTabPositionSelected.
		mTabLayout.setOnTabSelectedListener(new SimpleOnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				onTabPositionSelected(tab.getPosition());
			}
		});
	}

	public static AttendeeFragment newInstance(int eventId, int dateTimeId) {
		AttendeeFragment fragment = new AttendeeFragment();
		// Retaining the instance keeps the controller, its cached lists and mSavedInstanceState
		// across activity recreation; only the view is rebuilt.
		fragment.setRetainInstance(true);
		Bundle args = new Bundle();
		args.putInt(EXTRAS_EVENT, eventId);
		args.putInt(EXTRAS_DATE_TIME, dateTimeId);
		fragment.setArguments(args);

		return fragment;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Hosts that do not implement AttendeeListener get an AttendeeEmptyListener, so mListener
		// is not null once attached.
		mListener = activity instanceof AttendeeListener ? (AttendeeListener) activity : new AttendeeEmptyListener();
	}

	@TargetApi(23)
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Newer platforms call this Context overload instead; both overloads set the listener the
		// same way.
		mListener = context instanceof AttendeeListener ? (AttendeeListener) context : new AttendeeEmptyListener();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset to an empty listener rather than null, so callbacks that arrive after detach do
		// not dereference null.
		mListener = new AttendeeEmptyListener();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int eventId = getArguments().getInt(EXTRAS_EVENT);
		int dateTimeId = getArguments().getInt(EXTRAS_DATE_TIME);
		mController = new AttendeeController(this, eventId, dateTimeId);
		// Sets the date-time id as a static value on Registration, shared beyond this fragment.
		Registration.setDateTimeId(dateTimeId);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_attendee, container, false);
		mRefreshLayout = view.findViewById(R.id.attendee_refresh);
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
		setUpSortingToolbar(view);
		setUpRegistrationStatusTabs(view);
		// The scroll flags are reset each time a view is built, so paging stays off until
		// enableInfiniteScroll is called.
		isInfiniteScroll = false; // default
		isScrolledDown =false;

		mEmptyView = view.findViewById(R.id.list_empty_view);
		mEmptyView.setOnRefreshListener(this);
		mEmptyView.setSize(SwipeRefreshLayout.LARGE);

		mAdapter = new AttendeeAdapter(getActivity(), this);
		mListView = view.findViewById(R.id.attendee_list);
		mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mListView.setAdapter(mAdapter);

		// Rebuild of a retained fragment: the list comes from the controller's cache and nothing
		// is reloaded.
		if (mSavedInstanceState != null) {
			mSearchQuery = mSavedInstanceState.getString(EXTRAS_SEARCH_QUERY);

			RegistrationStatus status = (RegistrationStatus) mSavedInstanceState.get(EXTRAS_REGISTRATION_CURRENT_STATUS);
			int position = mSavedInstanceState.getInt(EXTRAS_REGISTRATION_CURRENT_POSITION);
			// In search mode the restored rows are the search result; otherwise they are the
			// cached list for the saved status.
			List<Registration> data = mController.getSearchedData() != null ? mController.getSearchedData() : mController.getData(status);

			if (isInSearchMode()) {
				onSearchResult(data);
				mListener.setSearchQuery(mSearchQuery);
			} else {
				selectTab(getTabOnStatusType(status));
				mController.setRegistrationsStatus(status);
				mAdapter.setData(mController.getData(status));
			}

			if (data != null && !data.isEmpty()) {
				// INVALID_ROW_POSITION means no row was selected, so the detail is cleared and the
				// list scrolls to the top instead of to a row.
				mListener.showItem(position != INVALID_ROW_POSITION ? data.get(position) : null, mController.getFullyLoadedAllData());
				highLightItem(position);
				mCurrentSelectedItemPosition = position;
				mListView.scrollToPosition(mCurrentSelectedItemPosition != INVALID_ROW_POSITION ? mCurrentSelectedItemPosition : 0);
			} else {
				mListener.showItem(null, null);
			}
		} else {
			// Creating the bundle here makes every later rebuild take the restore branch; the
			// first load is for All because the first tab is All.
			mSavedInstanceState = new Bundle();

			onDataStartLoading();
			mController.loadData(RegistrationStatus.All);
		}

		setUpScrollListener();

		return view;
	}

	public void onDataStartLoading() {
		mListener.onDataStartLoading();
	}

	public void onDataLoaded(RegistrationStatus status, List<Registration> data) {
		// An empty All list goes to the activity as a whole, and the adapter is left as is. An
		// empty list for any other status still replaces the adapter contents, if its tab is shown.
		if (status.equals(RegistrationStatus.All) && (data == null || data.isEmpty())) {
			mListener.onEmptyAllListReceived();
		} else if (getCurrentSelectedStatus() != status) {
			// The user has left that status's tab meanwhile. Only the loading ends; the controller
			// keeps the list for when the tab comes back.
			mListener.onDataLoaded();
			removeRefreshIndicators();
		} else {
			mAdapter.clearData();
			mAdapter.setData(data);
			mListener.onDataLoaded();
			removeRefreshIndicators();

			// After a full load, the first row becomes both the shown detail and the highlighted
			// row, and the list returns to the top.
			mListener.showItem(mController.getFirstElement(), mController.getFullyLoadedAllData());
			highLightItem(0);
			mListView.scrollToPosition(0);
		}
	}

	public void onDataLoadingError(String errorMessage) {
		// The adapter is emptied on failure instead of keeping rows from an earlier load.
		mAdapter.clearData();
		mAdapter.setData(Collections.<Registration>emptyList());
		removeRefreshIndicators();

		mListener.onDataLoadingError(errorMessage);
	}

	public void onStartUpdating() {
		mAdapter.showLoading();
		// Pull-to-refresh is off while a page is appended, so the gesture cannot start a full
		// reload during paging; both paths below turn it back on.
		mRefreshLayout.setEnabled(false);
	}

	public void onDataUpdated(RegistrationStatus status, List<Registration> data) {
		mAdapter.hideLoading();
		mRefreshLayout.setEnabled(true);

		// A page for a status whose tab the user has left is not added to the adapter.
		if (getCurrentSelectedStatus() == status) {
			mAdapter.addData(data);
		}
	}

	public void onDataUpdatingError(String errorMessage) {
		// Paging stops after an error: onScrolled no longer calls the controller until
		// enableInfiniteScroll runs again.
		disableInfiniteScroll();
		mAdapter.hideLoading();
		mRefreshLayout.setEnabled(true);

		mListener.onDataLoadingError(errorMessage);
	}

	private void showEmptyView() {
		// Both views are SwipeRefreshLayouts with this fragment as listener, so pull-to-refresh
		// works whichever one is visible.
		AnimationUtils.hideViewWithFadeOut(mRefreshLayout);
		AnimationUtils.showViewWithFadeIn(mEmptyView);
	}

	private void hideEmptyView() {
		AnimationUtils.hideViewWithFadeOut(mEmptyView);
		AnimationUtils.showViewWithFadeIn(mRefreshLayout);
	}

	@Override
	public void onEmptyDataSet() {
		showEmptyView();
	}

	@Override
	public void onDataSet() {
		hideEmptyView();
	}

	@Override
	public void onItemClick(Registration registration) {
		mCurrentSelectedItemPosition = mAdapter.getData().indexOf(registration);
		mListener.onItemSelected(registration, mController.getFullyLoadedAllData());
	}

	@Override
	public void onCheckedStatusChanged(Registration registration, CheckedIn checkedIn) {
		mController.setCheckedStatus(registration, checkedIn);
		mAdapter.setCheckedStatus(registration, checkedIn);
	}

	public void highLightItem(int position) {
		mCurrentSelectedItemPosition = position;
		mAdapter.highLightItem(position);
	}

	public void highLightItemByRegistration(Registration registration) {
		// Compares with equals and stops at the first match; with no match the old highlight is
		// cleared so no stale row stays marked.
		List<Registration> data = mAdapter.getData();
		final int size = data.size();

		for (int i = 0; i < size; i++) {
			if (data.get(i).equals(registration)) {
				mListView.smoothScrollToPosition(i);
				highLightItem(i);
				return;
			}
		}

		mAdapter.clearHighlighting();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Writes into the fragment's own bundle rather than outState, because that field outlives
		// the view with the retained instance and onCreateView reads it back.
		mSavedInstanceState.putSerializable(EXTRAS_REGISTRATION_CURRENT_STATUS, getCurrentSelectedStatus());
		mSavedInstanceState.putSerializable(EXTRAS_REGISTRATION_CURRENT_POSITION, mCurrentSelectedItemPosition);
		mSavedInstanceState.putString(EXTRAS_SEARCH_QUERY, mSearchQuery);
	}

	@Override
	public void onChangeCheckedStatus(final Registration registration) {
		mListener.onDataStartLoading();
		mController.checkIn(registration);
	}

	public void onCheckedStatusSuccess(Registration registration, CheckedIn checkedIn) {
		mListener.onDataLoaded();

		// Equal flags mean the returned state is the one the registration already had, so the
		// toggle changed nothing; the user is told, and the listener is still notified.
		if (registration.isCheckedIn() == checkedIn.isCheckedIn()) {
			showStatusMismatchInfoDialog(registration, checkedIn);
		}

		mListener.onCheckedStatusChanged(registration, checkedIn);
	}

	public void onCheckedStatusError(Registration registration, ErrorResponse error) {
		// Only a check-in error offers a forced retry, with this fragment as the dialog's confirm
		// listener; any other error, or a null one, goes to the activity as a message.
		if (error != null && error.isCheckInError()) {
			mListener.onDataLoaded();
			showForceCheckInDialog(registration, error, this);
		} else {
			mListener.onDataLoadingError(Converter.getErrorMessage(error));
		}
	}


	public void onForceCheckSuccess(Registration registration, CheckedIn checkedIn) {
		mListener.onDataLoaded();
		mListener.onCheckedStatusChanged(registration, checkedIn);
	}

	public void onForceCheckError(String errorMessage) {
		mListener.onDataLoadingError(errorMessage);
	}

	@Override
	public void onForceCheckConfirm(Registration registration) {
		mListener.onDataStartLoading();
		// Confirming the dialog sends a forced check-in for the same registration.
		mController.forceCheckIn(registration);
	}

	@Override
	public void onForceCheckCancel() {

	}

	@Override
	public void onSearchQuerySubmit(String query) {
		mSearchQuery = query;
		// Search results are shown under the All tab, so it is selected before the query is sent;
		// the scroll listener is removed, so neither paging nor toolbar hiding runs during search.
		selectTab(getTabOnStatusType(RegistrationStatus.All));
		mListener.onDataStartLoading();
		mController.loadDataForQuery(query);
		removeScrollListener();
	}

	@Override
	public void onSearchQueryClose() {
		// Does nothing unless search results are held.
		if (isInSearchMode()) {
			mController.onSearchFinished();
			selectTab(getTabOnStatusType(getCurrentSelectedStatus()));
			List<Registration> data = mController.getData(getCurrentSelectedStatus());
			// Swaps the search results back for the cached list of the current tab.
			mAdapter.animateTo(data);
			mController.setRegistrationsStatus(getCurrentSelectedStatus());
			mListener.showItem(mController.getFirstElement(), mController.getFullyLoadedAllData());

			if (data != null && !data.isEmpty()) {
				highLightItem(0);
			}

			// Restores the scroll listener, refresh and sorting toolbar that search turned off.
			setUpScrollListener();
			setEnabledRefreshIndicator(true);
			setEnabledSortingToolbar(true);
			showSortingToolbar();
			// Clearing the searched data last is what makes isInSearchMode false again.
			mController.setSearchedData(null);
		}
	}

	public void onSearchResult(List<Registration> result) {
		mAdapter.animateTo(result);
		mListener.onDataLoaded();

		if (result != null && !result.isEmpty()) {
			mListener.showItem(result.get(0), mController.getFullyLoadedAllData());
			highLightItem(0);
		} else {
			mListener.showItem(null, null);
		}

		setEnabledRefreshIndicator(false);
		setEnabledSortingToolbar(false);
		// Storing the result is what enters search mode; a null result is stored as an empty list,
		// so isInSearchMode is still true afterward.
		mController.setSearchedData(result == null ? new ArrayList<Registration>() : result);
	}

	private boolean isInSearchMode() {
		return mController.getSearchedData() != null;
	}

	@Override
	public void onRefresh() {
		// Both refresh layouts lead here and reload the status of the current tab.
		mController.loadData(getCurrentSelectedStatus());
	}

	private void removeRefreshIndicators() {
		mRefreshLayout.setRefreshing(false);
		mEmptyView.setRefreshing(false);
	}

	private void setEnabledRefreshIndicator(boolean enabled) {
		mRefreshLayout.setEnabled(enabled);
		mEmptyView.setEnabled(enabled);
	}

	private boolean isInfiniteScroll;
	private boolean isScrolledDown;

	public void setUpScrollListener() {
		// Existing listeners are cleared first, so repeated calls do not stack duplicate
		// listeners.
		mListView.clearOnScrollListeners();
		mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState){
				super.onScrollStateChanged(recyclerView, newState);
				switch(newState){
					case RecyclerView.SCROLL_STATE_IDLE:
						// When scrolling stops, the last recorded direction decides: down hides
						// the sorting toolbar, up or none shows it.
						if (isScrolledDown) {
							AttendeeFragment.this.onScrolledDown();
						} else {
							AttendeeFragment.this.onScrolledUp();
						}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Movements smaller than SCROLL_SENSITIVITY keep the previous direction, so small
				// jitters do not flip the toolbar.
				if (Math.abs(dy) >= SCROLL_SENSITIVITY) {
					isScrolledDown = dy > 0;
				}

				if (isInfiniteScroll) {
					LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
					// Every scroll event passes the last fully visible row index to the controller
					// while paging is on.
					int itemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
					mController.onScroll(itemPosition);
				}
			}
		});
	}

	public void removeScrollListener() {
		mListView.clearOnScrollListeners();
	}

	public void enableInfiniteScroll() {
		isInfiniteScroll = true;
	}

	public void disableInfiniteScroll() {
		isInfiniteScroll = false;
	}

	void onScrolledUp() {
		showSortingToolbar();
	}

	void onScrolledDown() {
		hideSortingToolbar();
	}

	void showSortingToolbar() {
		mSortingToolbar.animate().translationY(0);
	}

	void hideSortingToolbar() {
		// Slides the toolbar down by its own height; showSortingToolbar's translationY(0) brings
		// it back.
		mSortingToolbar.animate().translationY(mSortingToolbar.getHeight());
	}

	void setEnabledSortingToolbar(boolean enabled) {
		// GONE removes the toolbar from layout during search, unlike the slide, which only moves
		// it.
		int visibility = enabled ? View.VISIBLE : View.GONE;
		mSortingToolbar.setVisibility(visibility);
	}

	public void setSortingButtons(SortingOptions curSortingOption) {
		// All four icons are reset to off first, so only the icon for the given option ends up on.
		clearSortingBtnStatus();

		switch (curSortingOption) {
			case DateDesc:
				mSortingBtnDateDesc.setImageResource(R.drawable.icon_sort_91_on);
				break;
			case DateAsc:
				mSortingBtnDateAsc.setImageResource(R.drawable.icon_sort_19_on);
				break;
			case NameDesc:
				mSortingBtnNameDesc.setImageResource(R.drawable.icon_sort_za_on);
				break;
			case NameAsc:
				mSortingBtnNameAsc.setImageResource(R.drawable.icon_sort_az_on);
				break;
		}
	}

	private void clearSortingBtnStatus() {
		mSortingBtnDateAsc.setImageResource(R.drawable.icon_sort_19_off);
		mSortingBtnDateDesc.setImageResource(R.drawable.icon_sort_91_off);
		mSortingBtnNameAsc.setImageResource(R.drawable.icon_sort_az_off);
		mSortingBtnNameDesc.setImageResource(R.drawable.icon_sort_za_off);
	}

	@Override
	public void onClick(View v) {
		// Each sort container maps to one option, applied to the status of the current tab.
		switch (v.getId()) {
			case R.id.layout_sort_date_desc:
				mController.setSortingOptions(getCurrentSelectedStatus(), SortingOptions.DateDesc);
				break;
			case R.id.layout_sort_date_asc:
				mController.setSortingOptions(getCurrentSelectedStatus(), SortingOptions.DateAsc);
				break;
			case R.id.layout_sort_name_asc:
				mController.setSortingOptions(getCurrentSelectedStatus(), SortingOptions.NameAsc);
				break;
			case R.id.layout_sort_name_desc:
				mController.setSortingOptions(getCurrentSelectedStatus(), SortingOptions.NameDesc);
				break;
			default:
				break;
		}
	}

	private RegistrationStatus getTypeOnTab(int position) {
		// Positions follow tab insertion order; any other value, including -1 from
		// getSelectedTabPosition when no tab is selected, falls back to All.
		switch (position) {
			case 0:
				return RegistrationStatus.All;
			case 1:
				return RegistrationStatus.Approved;
			case 2:
				return RegistrationStatus.Unapproved;
		}

		return RegistrationStatus.All;
	}

	private int getTabOnStatusType(RegistrationStatus status) {
		switch (status) {
			case All:
				return 0;
			case Approved:
				return 1;
			case Unapproved:
				return 2;
		}

		return 0;
	}

	private void onTabPositionSelected(int position) {
		// While searching, the All tab holds the results, so selecting it is ignored; any other
		// tab first ends the search and closes the search view.
		if (isInSearchMode()) {
			RegistrationStatus toStatus = getTypeOnTab(position);

			if (toStatus.equals(RegistrationStatus.All)) {
				return;
			}

			onSearchQueryClose();
			mListener.closeSearchView();
		}

		RegistrationStatus toStatus = getTypeOnTab(position);
		// data is used below without a null check, so getData must return a list for each status;
		// an empty list triggers a load for that status.
		List<Registration> data = mController.getData(toStatus);
		mController.setRegistrationsStatus(toStatus);
		mListener.showItem(mController.getFirstElement(), mController.getFullyLoadedAllData());
		highLightItem(0);

		if (!data.isEmpty()) {
			mListView.smoothScrollToPosition(0);
			mAdapter.hideLoading();
			mAdapter.clearData();
			mAdapter.animateTo(data);
			mRefreshLayout.setRefreshing(false);
			showSortingToolbar();
			// Resetting the direction makes the next idle scroll show the toolbar.
			isScrolledDown = false;
		} else {
			onDataStartLoading();
			mController.loadData(toStatus);
		}
	}

	private void selectTab(int position) {
		// getTabAt returns null for a position outside the tab range.
		TabLayout.Tab tab = mTabLayout.getTabAt(position);
		if (tab != null) {
			tab.select();
		}
	}

	public RegistrationStatus getCurrentSelectedStatus() {
		return getTypeOnTab(mTabLayout.getSelectedTabPosition());
	}
}
