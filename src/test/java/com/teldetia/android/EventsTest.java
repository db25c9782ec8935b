/*
 * Drives the signed-in events screen under Robolectric, with static helpers that read the list's
 * adapter data, the date tabs and the toolbar search item, and that move the main looper's clock
 * so fades finish. openEvents signs in and waits for the first rows. The tests then switch tabs,
 * lay the list out so scrolling and row clicks have views to act on, click the sort buttons, fire
 * the refresh listener and run searches. Every check reads the adapter's data or view visibility
 * after the looper has run, so asynchronous loads are awaited with waitFor rather than read at
 * once.
 */
package com.teldetia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.teldetia.android.activities.MainActivity;
import com.teldetia.android.adapters.EventAdapter;
import com.teldetia.android.app.Tags;
import com.teldetia.android.models.Event;
import com.teldetia.stubs.SiteServer;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The events screen (J4, J5): tabs, paging, sort, refresh, search and the empty view.
 */
public class EventsTest extends AppTestSupport {

    static RecyclerView list(Activity main) {
        return main.findViewById(R.id.event_list);
    }

    static List<Event> rows(Activity main) {
        // The adapter is cast to EventAdapter to reach its data, so each assertion checks the rows
        // the adapter holds rather than the views laid out on screen.
        return ((EventAdapter) list(main).getAdapter()).getData();
    }

    static List<String> names(Activity main) {
        return rows(main).stream().map(Event::getName).collect(Collectors.toList());
    }

    static int selectedTab(Activity main) {
        // Positions run from 0. The tests expect 0 on opening, 11 events on tab 2, and 32 events
        // in pages of 20 on tab 3.
        return ((TabLayout) main.findViewById(R.id.event_date_filter)).getSelectedTabPosition();
    }

    /** Runs the main looper for two seconds of its clock, so fades end. */
    static void settle() {
        // idleFor advances the main looper's clock by two seconds and runs every task that falls
        // due in that span, including delayed fade steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Signs in and waits for the opening tab to show its events. */
    static MainActivity openEvents(AppTestSupport test) {
        MainActivity main = test.signIn(SiteServer.PASSWORD);
        // Rows can arrive after signIn returns, so the list is polled until it is no longer empty.
        waitFor("events", () -> !rows(main).isEmpty());
        return main;
    }

    static void selectTab(Activity main, int position) {
        ((TabLayout) main.findViewById(R.id.event_date_filter)).getTabAt(position).select();
        settle();
    }

    /** Lays the list out on a phone-sized area, showing the row at the position. */
    static RecyclerView layOut(Activity main, int position) {
        RecyclerView list = list(main);
        // Scrolling before the measure and layout passes means that pass places the requested
        // position inside the 480 by 800 area, so its view holder exists afterwards.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** A finger's scroll to the end of the list, which asks for the next page when one is left. */
    static void scrollToEnd(Activity main) {
        // The list is laid out from row 0, then scrolled by a distance far larger than the
        // 800-pixel height, so one call reaches the last row loaded so far.
        layOut(main, 0).scrollBy(0, 100000);
    }

    static void clickRow(Activity main, int position) {
        // findViewHolderForAdapterPosition finds only rows that are laid out, which is why layOut
        // is given the same position first.
        layOut(main, position).findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    static MenuItem searchItem(Activity main) {
        return ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().findItem(R.id.action_search);
    }

    static void search(Activity main, String query) {
        // The item is expanded before its action view is used, and setQuery with true submits the
        // text as if the user pressed search.
        searchItem(main).expandActionView();
        ((SearchView) searchItem(main).getActionView()).setQuery(query, true);
    }

    static int iconOf(Activity main, int id) {
        // getCreatedFromResId gives the resource id the shown drawable was loaded from, which lets
        // an on icon be told apart from its off icon.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eventsListPagesSortsAndRefreshes() throws Exception {
        MainActivity main = openEvents(this);
        assertEquals("the opening order is lit", R.drawable.icon_sort_az_on, iconOf(main, R.id.icon_sort_name_asc));
        assertEquals("Seabrook Events", ((TextView) main.findViewById(R.id.main_powered_by)).getText().toString());
        // Tab 3 holds 32 events. The first page shows 20, one scroll to the end loads the
        // remaining 12, and a second scroll must not ask for more.
        selectTab(main, 3);
        assertEquals(20, rows(main).size());
        scrollToEnd(main);
        waitFor("second page", () -> list(main).getAdapter().getItemCount() == 32);
        scrollToEnd(main);
        assertEquals("no page past the total", 32, list(main).getAdapter().getItemCount());

        Comparator<Event> byName = Comparator.comparing(Event::getName, String.CASE_INSENSITIVE_ORDER);
        Comparator<Event> byDate = Comparator.comparing(e -> e.getFirstDateTime().getEventStart());
        // Each row gives the sort layout to click, the icon to check, the drawable that icon must
        // then show, and the comparator the rows must then follow. The order starts at name
        // descending because the screen opens in name ascending order. Each click therefore
        // changes the rows, and the wait at the next step can end.
        Object[][] sorts = {{R.id.layout_sort_name_desc, R.id.icon_sort_name_desc, R.drawable.icon_sort_za_on, byName.reversed()},
                {R.id.layout_sort_date_asc, R.id.icon_sort_date_asc, R.drawable.icon_sort_19_on, byDate},
                {R.id.layout_sort_date_desc, R.id.icon_sort_date_desc, R.drawable.icon_sort_91_on, byDate.reversed()},
                {R.id.layout_sort_name_asc, R.id.icon_sort_name_asc, R.drawable.icon_sort_az_on, byName}};
        for (Object[] sort : sorts) {
            // A copy keeps the earlier order so the wait can detect that the click reordered the
            // rows.
            List<Event> before = new ArrayList<>(rows(main));
            click(main, (int) sort[0]);
            waitFor("sorted", () -> !rows(main).equals(before));
            List<Event> sorted = new ArrayList<>(rows(main));
            // Sorting a copy of the shown rows with the expected comparator and comparing it to
            // the original proves the screen already shows that order.
            sorted.sort((Comparator<Event>) sort[3]);
            assertEquals(sorted, rows(main));
            // After the earlier paging to 32 rows, each sort is expected to show 20 rows, so a
            // sort reloads from the first page.
            assertEquals(20, rows(main).size());
            assertEquals(sort[2], iconOf(main, (int) sort[1]));
        }
        // Name ascending was clicked last, so the date-descending icon must now show its off
        // drawable.
        assertEquals(R.drawable.icon_sort_91_off, iconOf(main, R.id.icon_sort_date_desc));

        scrollToEnd(main);
        waitFor("second page", () -> list(main).getAdapter().getItemCount() == 32);
        // The listener is a private field of SwipeRefreshLayout, read by reflection so that a
        // refresh can be fired without simulating a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout refresh = main.findViewById(R.id.event_refresh);
        // What the layout calls when a pull is released.
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The list is paged back up to 32 rows first, so dropping to 20 shows that the refresh
        // reloaded only the first page.
        waitFor("first page again", () -> rows(main).size() == 20);
        assertFalse(refresh.isRefreshing());
        // Once the refresh ends, neither the spinner nor a progress dialog fragment may be left
        // showing.
        assertNull(main.getFragmentManager().findFragmentByTag(Tags.PROGRESS_TAG));
    }

    @Test
    public void searchListsMatchesAndClosingBringsTheTabBack() {
        MainActivity main = openEvents(this);
        search(main, "gala");
        // The search is submitted from the opening tab, and the results must move the tab
        // selection to position 3 and hide the sort bar.
        waitFor("search", () -> names(main).equals(List.of("Spring Gala Dinner", "Charity Gala Ball")));
        assertEquals(3, selectedTab(main));
        assertEquals(View.GONE, main.findViewById(R.id.layout_sort).getVisibility());
        searchItem(main).collapseActionView();
        settle();
        // Collapsing the search brings back tab 3's first page of 20 rows and shows the sort bar
        // again.
        assertEquals(20, rows(main).size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_sort).getVisibility());
    }

    @Test
    public void opensOnTodayWithoutYesterdaysEventAndShowsTheEmptyViewForNoEvents() {
        MainActivity main = openEvents(this);
        assertEquals(0, selectedTab(main));
        // Tab 0 lists exactly these two events, so yesterday's event is not among them.
        assertEquals(List.of("Community Book Fair", "Harbour Lights Festival"), names(main));
        selectTab(main, 2);
        assertEquals(11, rows(main).size());
        assertTrue(names(main).contains("Riverside Film Night"));

        // The sample site has no empty tab; a search without matches shows the same empty view.
        search(main, "no such event");
        waitFor("empty view", () -> main.findViewById(R.id.list_empty_view).getVisibility() == View.VISIBLE);
        settle();
        // While the empty view shows, the refresh layout that holds the list is gone; collapsing
        // the search swaps the two back.
        assertEquals(View.GONE, main.findViewById(R.id.event_refresh).getVisibility());
        searchItem(main).collapseActionView();
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.list_empty_view).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.event_refresh).getVisibility());
    }
}
