/*
 * Robolectric tests of one event date's attendee list against the stub site, plus static helpers
 * that the details tests import. The helpers lay out the RecyclerView at a fixed size so a row's
 * view holder exists, read rows from the AttendeeAdapter's data, and drive taps, tabs, searches,
 * pulls and dialogs. Where the app answers later, they poll a condition through waitFor.
 * toggleOnSite changes a check-in directly on the stub site, which lets a test make the app's copy
 * stale. Each test goes from signIn to openDate or sortedList, then acts on the list and checks
 * rows, marks and dialogs.
 */
package com.teldetia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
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
import com.teldetia.android.activities.AttendeeActivity;
import com.teldetia.android.activities.EventDetailsActivity;
import com.teldetia.android.activities.MainActivity;
import com.teldetia.android.activities.ScanResultActivity;
import com.teldetia.android.adapters.AttendeeAdapter;
import com.teldetia.android.adapters.EventAdapter;
import com.teldetia.android.app.Extras;
import com.teldetia.android.app.Navigation;
import com.teldetia.android.app.Tags;
import com.teldetia.android.models.DateTime;
import com.teldetia.android.models.Event;
import com.teldetia.android.models.Registration;
import com.teldetia.android.models.holders.EventDetailsHolder;
import com.teldetia.stubs.SiteServer;

import org.junit.Test;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

public class AttendeesTest extends AppTestSupport {

    /**
     * RecyclerView binds holders only during a measure and layout pass. Scrolling first and then
     * laying out at an exact 1080 by 800 makes the holder at the given position available to
     * findViewHolderForAdapterPosition. The same RecyclerView is returned for chaining.
     */
    static RecyclerView layout(RecyclerView recycler, int position) {
        recycler.scrollToPosition(position);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 800);
        return recycler;
    }

    /**
     * Reads the adapter's data rather than its views, so rows that are off-screen count too.
     */
    static List<Registration> rows(Activity list) {
        return ((AttendeeAdapter) ((RecyclerView) list.findViewById(R.id.attendee_list)).getAdapter()).getData();
    }

    static List<String> names(Activity list) {
        return rows(list).stream().map(Registration::getName).collect(Collectors.toList());
    }

    /**
     * Both the size and the first name must match. Size alone would also match a stale page of 30
     * before a reload, for example after a new sort, where the first name shows the new order has
     * arrived.
     */
    static void waitRows(Activity list, int count, String first) {
        waitFor(count + " rows from " + first, () -> rows(list).size() == count && names(list).get(0).equals(first));
    }

    /**
     * Fails the test if the name is not in the data; otherwise it lays out at that position so the
     * holder is not null.
     */
    static View row(Activity list, String name) {
        int position = names(list).indexOf(name);
        assertTrue(name + " listed", position >= 0);
        return layout(list.findViewById(R.id.attendee_list), position).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The check mark a row shows: R.drawable.check_in, check_out or check_undefined. */
    static int mark(Activity list, String name) {
        // getCreatedFromResId returns the resource id Robolectric recorded when the drawable was
        // created, so it can be compared with R.drawable ids.
        return shadowOf(((ImageView) row(list, name).findViewById(R.id.attendee_check_in)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks the check icon, not the row; in these tests that toggles the check-in instead of
     * opening the details.
     */
    static void checkMark(Activity list, String name) {
        row(list, name).findViewById(R.id.attendee_check_in).performClick();
    }

    static void waitMark(Activity list, String name, int mark) {
        waitFor(name + " marked", () -> mark(list, name) == mark);
    }

    /**
     * Lays out at 0, then at the last loaded row. In the tests, reaching the end loads the next
     * page, for example taking 30 rows to 43.
     */
    static void scrollToEnd(Activity list) {
        RecyclerView recycler = list.findViewById(R.id.attendee_list);
        layout(recycler, 0);
        layout(recycler, rows(list).size() - 1);
    }

    /**
     * As the tests use them: 0 shows all rows, 1 only rows whose payment status is RAP, and 2 a
     * smaller remaining set.
     */
    static void tab(Activity list, int position) {
        ((TabLayout) list.findViewById(R.id.attendee_status_filter)).getTabAt(position).select();
    }

    /** Pulls to refresh: runs what the list's SwipeRefreshLayout calls. */
    static void pull(Activity list) throws Exception {
        // mListener is a private field of SwipeRefreshLayout and is read by reflection; calling
        // onRefresh directly skips the swipe gesture. If the library renames the field,
        // getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.findViewById(R.id.attendee_refresh))).onRefresh();
    }

    /**
     * The toolbar menu is inflated later, so the helper waits for the search item first. setQuery
     * with submit set to true sends the query as if it had been entered.
     */
    static MenuItem search(Activity activity, int toolbar, String query) {
        waitFor("menu", () -> ((Toolbar) activity.findViewById(toolbar)).getMenu().findItem(R.id.action_search) != null);
        MenuItem item = ((Toolbar) activity.findViewById(toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        return item;
    }

    /**
     * The dialog is added to the framework FragmentManager after a later looper pass, so the
     * helper waits for its tag before casting.
     */
    static DialogFragment dialog(Activity activity, String tag) {
        waitFor(tag, () -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper so the button's handler and any dismissal have run before the caller
     * asserts.
     */
    static void press(DialogFragment dialog, int button) {
        dialog.getDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the attendee list of a date of an event the main screen lists, as its attendees link does. */
    static AttendeeActivity openDate(MainActivity main, int eventId, int dateId) {
        RecyclerView events = main.findViewById(R.id.event_list);
        waitFor("event " + eventId, () -> event(events, eventId) != null);
        Event event = event(events, eventId);
        // Starts the screen for each date whose id matches; if none matches, nothing is started
        // from here.
        for (DateTime date : event.getDateTimes()) {
            if (date.getId() == dateId) {
                Navigation.gotoAttendeeScreen(main, new EventDetailsHolder(date, event));
            }
        }
        return next(main, AttendeeActivity.class);
    }

    /** The date 102 list sorted by name, Z first, so that the Holloways are among its first 30 rows. */
    static AttendeeActivity sortedList(MainActivity main) {
        AttendeeActivity list = openDate(main, 1, 102);
        // The first page of 30 out of 43 starts with the A end in the default order. After the
        // descending sort, the page starts from the Z end.
        waitRows(list, 30, "Ana Lopez");
        click(list, R.id.layout_sort_name_desc);
        waitRows(list, 30, "Tom Holloway");
        return list;
    }

    /**
     * Returns null until the adapter is set or the event is loaded, so waitFor can poll it.
     */
    static Event event(RecyclerView events, int id) {
        return events.getAdapter() == null ? null : ((EventAdapter) events.getAdapter()).getData().stream()
                .filter(event -> event.getId() == id).findFirst().orElse(null);
    }

    /** Another device flips a check-in on the site. */
    static void toggleOnSite(SiteServer site, int registrationId, int dateId) throws Exception {
        // Posts a toggle for one registration on one date with Basic credentials, the stub's
        // username and password Base64-encoded from UTF-8. Opening and closing the output stream
        // sends an empty body, and getResponseCode waits for the reply.
        HttpURLConnection connection = (HttpURLConnection) new URL(site.getSiteUrl() + "/wp-json/ee/v4.8.36/registrations/"
                + registrationId + "/toggle_checkin_for_datetime/" + dateId).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                (SiteServer.USERNAME + ":" + SiteServer.PASSWORD).getBytes(StandardCharsets.UTF_8)));
        connection.setDoOutput(true);
        connection.getOutputStream().close();
        assertEquals(200, connection.getResponseCode());
    }

    /**
     * Covers the walk from the event row to the list, paging per tab, the sorts, a pull to refresh
     * and the scan menu.
     */
    @Test
    public void listsADateWithTabsPagingSortAndRefresh() throws Exception {
        MainActivity main = signIn(SiteServer.PASSWORD);
        RecyclerView events = main.findViewById(R.id.event_list);
        waitFor("event 1", () -> event(events, 1) != null);
        // Taps the event's row in the main list, then the attendees link on its details screen.
        int position = ((EventAdapter) events.getAdapter()).getData().indexOf(event(events, 1));
        layout(events, position).findViewHolderForAdapterPosition(position).itemView.performClick();
        EventDetailsActivity details = next(main, EventDetailsActivity.class);
        click(details, R.id.event_attendee);
        AttendeeActivity list = next(details, AttendeeActivity.class);
        assertEquals("Harbour Lights Festival", list.getSupportActionBar().getTitle());

        // Rows come in pages of 30: the all tab totals 43, tab 1 has 38 rows that all have status
        // RAP, and tab 2 has 5.
        waitRows(list, 30, "Ana Lopez");
        scrollToEnd(list);
        waitRows(list, 43, "Ana Lopez");
        tab(list, 1);
        waitRows(list, 30, "Ana Lopez");
        scrollToEnd(list);
        waitRows(list, 38, "Ana Lopez");
        assertTrue(rows(list).stream().allMatch(registration -> registration.getPaymentStatus().equals("RAP")));
        tab(list, 2);
        waitRows(list, 5, "Carl Mendes");
        tab(list, 0);
        waitRows(list, 43, "Ana Lopez");

        // The reload for the new order ends after a move to Approved, whose rows stay.
        list.findViewById(R.id.layout_sort_name_desc).performClick();
        tab(list, 1);
        // The wait is on the progress dialog going away rather than on rows, because the 38 rows
        // of the approved tab stay.
        waitFor("reload", () -> list.getFragmentManager().findFragmentByTag(Tags.PROGRESS_TAG) == null);
        assertEquals(38, rows(list).size());
        tab(list, 0);
        waitRows(list, 30, "Tom Holloway");
        click(list, R.id.layout_sort_date_desc);
        waitRows(list, 30, "Oscar Reyes");
        click(list, R.id.layout_sort_date_asc);
        waitRows(list, 30, "Ana Lopez");
        // The date order starts over with a first page of 30 that lacks a row the name order
        // brings back in.
        assertFalse(names(list).contains("Carl Mendes"));
        click(list, R.id.layout_sort_name_asc);
        waitFor("name order", () -> names(list).contains("Carl Mendes"));

        scrollToEnd(list);
        waitRows(list, 43, "Ana Lopez");
        assertEquals(R.drawable.check_in, mark(list, "Ana Lopez"));
        // The check-in is changed on the site and then pulled: the reload starts again at page one
        // (30 rows) and shows the site's new state.
        toggleOnSite(mSite, 22, 102);
        pull(list);
        waitRows(list, 30, "Ana Lopez");
        assertEquals(R.drawable.check_out, mark(list, "Ana Lopez"));

        // The scan item starts the scanner for this list's date, passing date 102 in the intent.
        shadowOf(list).clickMenuItem(R.id.action_scan);
        Intent scan = shadowOf(list).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(102, ((DateTime) scan.getParcelableExtra(Extras.EXTRAS_DATE_TIME)).getId());
    }

    /**
     * A name search narrows the list, closing it restores the tab, and switching tab closes it.
     */
    @Test
    public void searchesByNameAndClosingRestoresTheTab() {
        AttendeeActivity list = openDate(signIn(SiteServer.PASSWORD), 1, 102);
        waitRows(list, 30, "Ana Lopez");
        // A surname fragment narrows the list to 7 matching rows; collapsing the search brings
        // back the first page of 30.
        MenuItem item = search(list, R.id.attendee_toolbar, "silva");
        waitRows(list, 7, "Ana Silva");
        assertTrue(names(list).stream().allMatch(name -> name.endsWith(" Silva")));
        item.collapseActionView();
        waitRows(list, 30, "Ana Lopez");

        item = search(list, R.id.attendee_toolbar, "holloway");
        waitRows(list, 3, "Grace Holloway");
        // Switching tab while a search is open closes the search view.
        tab(list, 2);
        waitRows(list, 5, "Carl Mendes");
        assertFalse(item.isActionViewExpanded());
    }

    /**
     * Check marks toggle from the list, and an attendee the site refuses can be forced.
     */
    @Test
    public void checksInAndOutFromTheListWithForcedCheck() throws Exception {
        AttendeeActivity list = sortedList(signIn(SiteServer.PASSWORD));

        // A tap toggles the mark: undefined to in, then in to out.
        assertEquals(R.drawable.check_undefined, mark(list, "Lily Holloway"));
        checkMark(list, "Lily Holloway");
        waitMark(list, "Lily Holloway", R.drawable.check_in);
        checkMark(list, "Lily Holloway");
        waitMark(list, "Lily Holloway", R.drawable.check_out);

        // The site refuses this attendee, who is not approved, so a force dialog explains why.
        // Cancel keeps the undefined mark; confirm forces the check-in.
        checkMark(list, "Nina Patel");
        DialogFragment force = dialog(list, Tags.FORCE_CHECK_TAG);
        String message = text(force, R.id.force_check_message);
        assertTrue(message, message.contains("The check-in could not be changed.") && message.contains("not approved"));
        press(force, R.id.force_check_cancel);
        assertEquals(R.drawable.check_undefined, mark(list, "Nina Patel"));
        assertNull(list.getFragmentManager().findFragmentByTag(Tags.FORCE_CHECK_TAG));
        checkMark(list, "Nina Patel");
        press(dialog(list, Tags.FORCE_CHECK_TAG), R.id.force_check_confirm);
        waitMark(list, "Nina Patel", R.drawable.check_in);

        // Holds the first row object, because a reload builds new objects; the identity check
        // tells a reload from the old list. Both marks must survive the reload as the site now
        // holds them.
        Registration before = rows(list).get(0);
        pull(list);
        waitFor("reload", () -> rows(list).get(0) != before);
        assertEquals(R.drawable.check_out, mark(list, "Lily Holloway"));
        assertEquals(R.drawable.check_in, mark(list, "Nina Patel"));
        assertNull(list.getFragmentManager().findFragmentByTag(Tags.PROGRESS_TAG));
    }

    /**
     * Tabs leave some registrations out, and empty lists show an empty view or an info dialog.
     */
    @Test
    public void tabsLeaveIncompleteOutAndEmptyListsShowSo() {
        MainActivity main = signIn(SiteServer.PASSWORD);
        AttendeeActivity list = openDate(main, 1, 102);
        waitRows(list, 30, "Ana Lopez");
        scrollToEnd(list);
        waitRows(list, 43, "Ana Lopez");
        // This registration is in neither the 43 rows of the all tab nor the five of tab 2.
        assertFalse(names(list).contains("Iris Blake"));
        tab(list, 2);
        waitRows(list, 5, "Carl Mendes");
        assertEquals(Arrays.asList("Carl Mendes", "Dora Kim", "Felix Wong", "Nina Patel", "Oscar Reyes"), names(list));

        AttendeeActivity fair = openDate(main, 2, 104);
        waitRows(fair, 2, "Leo Brandt");
        tab(fair, 2);
        waitFor("empty tab", () -> rows(fair).isEmpty());
        // Advances the looper clock by one second before reading visibilities, so anything posted
        // with a delay of up to a second has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, fair.findViewById(R.id.list_empty_view).getVisibility());
        assertEquals(View.GONE, fair.findViewById(R.id.attendee_refresh).getVisibility());

        // A search on the main screen brings up event 9. Its first date has no attendees, so an
        // info dialog opens, and confirming it finishes the list.
        search(main, R.id.main_toolbar, "gala");
        RecyclerView events = main.findViewById(R.id.event_list);
        waitFor("event 9", () -> event(events, 9) != null);
        AttendeeActivity nobody = openDate(main, 9, event(events, 9).getDateTimes().get(0).getId());
        DialogFragment info = dialog(nobody, Tags.INFO_TAG);
        assertEquals(nobody.getString(R.string.no_attendees_message), text(info, R.id.info_message));
        press(info, R.id.info_confirm);
        assertTrue(nobody.isFinishing());
    }

    @Test
    public void checksThatDidNotGoAsAskedSaySo() throws Exception {
        AttendeeActivity list = sortedList(signIn(SiteServer.PASSWORD));
        // The site is flipped first, so the tap does not end in the state the app asked for. The
        // info dialog names the state that stayed, and the mark shows it.
        toggleOnSite(mSite, 3, 102);
        checkMark(list, "Lily Holloway");
        DialogFragment info = dialog(list, Tags.INFO_TAG);
        assertEquals("Lily Holloway is still checked out.", text(info, R.id.info_message));
        assertEquals(R.drawable.check_out, mark(list, "Lily Holloway"));
        press(info, R.id.info_confirm);

        // With the site stopped the request fails: the default error text shows, no progress
        // dialog is left, and the mark is unchanged.
        mSite.stop();
        checkMark(list, "Lily Holloway");
        info = dialog(list, Tags.INFO_TAG);
        assertEquals(list.getString(R.string.default_error), text(info, R.id.info_message));
        assertNull(list.getFragmentManager().findFragmentByTag(Tags.PROGRESS_TAG));
        assertEquals(R.drawable.check_out, mark(list, "Lily Holloway"));
    }
}
