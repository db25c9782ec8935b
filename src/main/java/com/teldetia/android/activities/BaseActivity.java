package com.teldetia.android.activities;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.teldetia.android.R;
import com.teldetia.android.api.ApiManager;
import com.teldetia.android.app.Const;
import com.teldetia.android.app.EventBusActions;
import com.teldetia.android.app.Navigation;
import com.teldetia.android.fragments.dialogs.InformationDialog;
import com.teldetia.android.fragments.dialogs.ProgressDialog;
import com.teldetia.android.managers.UserManager;
import com.teldetia.android.utils.OnSearchQueryListener;
import com.teldetia.android.utils.empty.listeners.OnSearchQueryEmptyListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base of the app's screens: API and user access, the progress dialog, and the EventBus actions
 * that an InformationDialog posts when its OK is pressed.
 */
public abstract class BaseActivity extends AppCompatActivity implements Const, EventBusActions,
        View.OnClickListener {

    private ProgressDialog mProgressDialog;
    private MenuItem mSearchItem;
    private SearchView mSearchView;
    /**
     * A query a list asked to show before the menu existed; applied when the search view is set up.
     */
    private String mPendingSearchQuery;

    /**
     * Hides the progress when a listener without a screen (the *EmptyListener classes) reports the
     * end of a loading.
     */
    private final BroadcastReceiver mHideProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mHideProgressReceiver, new IntentFilter(ACTION_HIDE_PROGRESS));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHideProgressReceiver);
        super.onDestroy();
    }

    /**
     * Only the started screen receives the actions, so a dialog's action reaches the screen that
     * showed it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * CLOSE_ACTIVITY finishes this screen; LOG_OUT forgets the token and opens the sign-in screen
     * as the only one.
     */
    @Subscribe
    public void onEventBusAction(String action) {
        if (EVENT_BUS_ACTION_CLOSE_ACTIVITY.equals(action)) {
            finish();
        } else if (EVENT_BUS_ACTION_LOG_OUT.equals(action)) {
            logOut();
        }
    }

    /**
     * Forgets the token and opens the sign-in screen as the only one.
     */
    protected void logOut() {
        getUserManager().clearAuthToken();
        Navigation.gotoSingleLoginScreen(this);
        finish();
    }

    /**
     * Clicks bound in layouts with android:onClick; subclasses handle their own views and pass the
     * rest here.
     */
    @Override
    public void onClick(View view) {
        // no-op
    }

    public UserManager getUserManager() {
        return UserManager.getInstance();
    }

    public ApiManager getApiManager() {
        return ApiManager.getInstance();
    }

    /**
     * The loading steps that the screens' fragments report (BaseListener): the progress while
     * loading, and a failure's message.
     */
    public void onDataStartLoading() {
        showProgress();
    }

    public void onDataLoaded() {
        hideProgress();
    }

    public void onDataLoadingError(String errorMessage) {
        hideProgress();
        InformationDialog.newInstance(errorMessage).show(getFragmentManager(), INFO_TAG);
    }

    /**
     * Replaces any progress dialog still shown, so one hideProgress always clears the screen.
     */
    public void showProgress() {
        hideProgress();
        mProgressDialog = ProgressDialog.newInstance();
        mProgressDialog.show(getFragmentManager(), PROGRESS_TAG);
    }

    public void hideProgress() {
        DialogFragment progress = mProgressDialog != null ? mProgressDialog
                : (DialogFragment) getFragmentManager().findFragmentByTag(PROGRESS_TAG);
        if (progress != null) {
            progress.dismissAllowingStateLoss();
        }
        mProgressDialog = null;
    }

    /**
     * Returns the fragment under the tag as the listener type, or the empty listener when there is
     * no such fragment, so callers need no null checks.
     */
    protected <T> T findFragmentListener(String tag, Class<T> type, T emptyListener) {
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        return type.isInstance(fragment) ? type.cast(fragment) : emptyListener;
    }

    /**
     * Adds the list fragment once, and drops a details fragment whose pane the current layout lacks
     * (after a rotation from two panes to one). Returns whether the layout has the details pane.
     */
    protected boolean setUpPanes(int listContainerId, Fragment listFragment, String listTag,
                                 int detailsContainerId, String detailsTag) {
        boolean isTwoPane = findViewById(detailsContainerId) != null;
        Fragment detailsFragment = getFragmentManager().findFragmentByTag(detailsTag);
        if (!isTwoPane && detailsFragment != null) {
            getFragmentManager().beginTransaction().remove(detailsFragment).commit();
            getFragmentManager().executePendingTransactions();
        }
        if (getFragmentManager().findFragmentByTag(listTag) == null) {
            getFragmentManager().beginTransaction().add(listContainerId, listFragment, listTag).commit();
        }
        return isTwoPane;
    }

    /**
     * Replaces the details pane's fragment. A loading can end after the state was saved, hence the
     * state loss allowed.
     */
    protected void showInPane(int detailsContainerId, Fragment fragment, String detailsTag) {
        getFragmentManager().beginTransaction().replace(detailsContainerId, fragment, detailsTag)
                .commitAllowingStateLoss();
    }

    /**
     * The menu's search view drives the OnSearchQueryListener fragment under the tag: a submitted
     * query searches, collapsing the view closes the search.
     */
    protected void setUpSearchView(Menu menu, final String listTag) {
        mSearchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) mSearchItem.getActionView();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                findFragmentListener(listTag, OnSearchQueryListener.class, new OnSearchQueryEmptyListener())
                        .onSearchQuerySubmit(query);
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        mSearchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                findFragmentListener(listTag, OnSearchQueryListener.class, new OnSearchQueryEmptyListener())
                        .onSearchQueryClose();
                return true;
            }
        });
        if (mPendingSearchQuery != null) {
            setSearchQuery(mPendingSearchQuery);
        }
    }

    /**
     * Shows a restored search in the search view without submitting it again.
     */
    public void setSearchQuery(String query) {
        if (mSearchItem == null) {
            mPendingSearchQuery = query;
            return;
        }
        mPendingSearchQuery = null;
        mSearchItem.expandActionView();
        mSearchView.setQuery(query, false);
        mSearchView.clearFocus();
    }

    public void closeSearchView() {
        if (mSearchItem != null && mSearchItem.isActionViewExpanded()) {
            mSearchItem.collapseActionView();
        }
    }
}
