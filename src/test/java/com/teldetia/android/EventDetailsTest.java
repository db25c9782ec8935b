/*
 * Robolectric tests of the event details screen, opened from the main event list or shown in a
 * pane beside it on an xlarge landscape screen. Helpers read the toolbar menu, the labels of the
 * date tabs and the six counts on the ViewPager page of the selected date, and report which date a
 * started scan or attendee screen was given. checkInElsewhere changes a check-in directly on the
 * stub site. A refresh then shows new counts, first in the details and then, through the details'
 * result or directly in the pane, in the main list's event.
 */
package com.teldetia.android;

import static com.teldetia.android.EventsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.teldetia.android.activities.AttendeeActivity;
import com.teldetia.android.activities.EventDetailsActivity;
import com.teldetia.android.activities.MainActivity;
import com.teldetia.android.activities.ScanResultActivity;
import com.teldetia.android.app.Extras;
import com.teldetia.android.app.Tags;
import com.teldetia.android.models.DateTime;
import com.teldetia.android.models.holders.EventDetailsHolder;
import com.teldetia.stubs.SiteServer;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * The details of one event (J6), and beside the list on a large screen (J7).
 */
public class EventDetailsTest extends AppTestSupport {

    /**
     * Text of the TextView with this id under the given root.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static MenuItem menu(Activity activity, int toolbarId, int itemId) {
        return ((Toolbar) activity.findViewById(toolbarId)).getMenu().findItem(itemId);
    }

    /**
     * performIdentifierAction runs the item's handler as a tap would, with flags 0, and then
     * settle is called before the caller asserts.
     */
    static void clickMenu(Activity activity, int toolbarId, int itemId) {
        ((Toolbar) activity.findViewById(toolbarId)).getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    /**
     * Each tab carries a custom view, so its label is read from R.id.tab_name inside that view.
     */
    static List<String> tabNames(View root) {
        TabLayout tabs = root.findViewById(R.id.event_date);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(text(tabs.getTabAt(i).getCustomView(), R.id.tab_name));
        }
        return names;
    }

    /** Capacity, approved, available, pending payment, checked in and out on the shown date's page. */
    static String counts(View root) {
        ViewPager pager = root.findViewById(R.id.event_info);
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        StringBuilder counts = new StringBuilder();
        for (int id : new int[]{R.id.event_capacity, R.id.event_approved, R.id.event_available,
                R.id.event_payment, R.id.event_check_in, R.id.event_check_out}) {
            counts.append(counts.length() > 0 ? " " : "").append(text(page, id));
        }
        return counts.toString();
    }

    /**
     * The two screens get their date in different extras: the attendee list inside an
     * EventDetailsHolder, the scanner as a bare DateTime. Either way the date id is returned,
     * after the started class is asserted.
     */
    static int startedDate(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return type == AttendeeActivity.class
                ? ((EventDetailsHolder) intent.getParcelableExtra(Extras.EXTRAS_EVENT_DETAILS_HOLDER)).getDateTime().getId()
                : ((DateTime) intent.getParcelableExtra(Extras.EXTRAS_DATE_TIME)).getId();
    }

    /**
     * Returns the checked-in count the main list holds for one date of one row; get() throws if
     * that date is missing.
     */
    static int checkedIn(MainActivity main, int row, int date) {
        return rows(main).get(row).getDateTimes().stream().filter(d -> d.getId() == date).findFirst().get()
                .getExtraData().getRegistrationCheckedIn();
    }

    /** Another staff member checks an attendee in on the site meanwhile, through the site's API. */
    static void checkInElsewhere(SiteServer site, int regId, int dateId) throws Exception {
        // Sends the same empty POST toggle as AttendeesTest.toggleOnSite, for one registration on
        // one date.
        HttpURLConnection c = (HttpURLConnection) new URL(site.getSiteUrl()
                + "/wp-json/ee/v4.8.36/registrations/" + regId + "/toggle_checkin_for_datetime/" + dateId).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString((SiteServer.USERNAME + ":" + SiteServer.PASSWORD).getBytes()));
        c.setDoOutput(true);
        c.getOutputStream().close();
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Details opened from the list, the date tabs with their switch, and a refresh carried back to
     * the list's row.
     */
    @Test
    public void detailsFromTheListAndTheRefreshedEventBackInItsRow() throws Exception {
        MainActivity main = openEvents(this);
        // On a phone the refresh and scan items are hidden on the main toolbar; the xlarge test
        // shows them.
        assertFalse(menu(main, R.id.main_toolbar, R.id.action_refresh).isVisible());
        assertFalse(menu(main, R.id.main_toolbar, R.id.action_scan).isVisible());
        assertEquals("Harbour Lights Festival", names(main).get(1));
        clickRow(main, 1);
        EventDetailsActivity details = next(main, EventDetailsActivity.class);
        settle();
        View root = details.findViewById(android.R.id.content);
        assertEquals("Harbour Lights Festival",
                ((CollapsingToolbarLayout) details.findViewById(R.id.event_info_collapsing_toolbar)).getTitle());
        assertEquals("12 Quay Road, Pier 3, Seabrook", text(root, R.id.event_location));
        assertEquals("Three nights of music and lanterns on the pier.", text(root, R.id.event_description).trim());
        // Yesterday's opening night hides behind the switch.
        assertEquals(View.VISIBLE, root.findViewById(R.id.show_past_dates).getVisibility());
        // With the switch off, two of the three dates have tabs, and the first tab shows these
        // counts.
        assertEquals(List.of("Festival day", "Closing night"), tabNames(root));
        assertEquals("60 38 22 1 9 5", counts(root));

        ((TabLayout) root.findViewById(R.id.event_date)).getTabAt(1).select();
        settle();
        // After the second tab is selected, both scan and attendees get date 103.
        clickMenu(details, R.id.event_details_toolbar, R.id.action_scan);
        assertEquals(103, startedDate(details, ScanResultActivity.class));
        root.findViewById(R.id.event_attendee).performClick();
        assertEquals(103, startedDate(details, AttendeeActivity.class));

        // The switch adds the past date as the first tab, so tab 1 is date 102 again after the
        // refresh.
        root.findViewById(R.id.show_past_dates).performClick();
        settle();
        assertEquals(List.of("Opening night", "Festival day", "Closing night"), tabNames(root));

        // The site check-in raises the checked-in count on date 102 from 9 to 10. The main list
        // still holds 9 until the details screen's result is passed to it through receiveResult.
        checkInElsewhere(mSite, 3, 102);
        clickMenu(details, R.id.event_details_toolbar, R.id.action_refresh);
        waitFor("refresh", () -> details.getFragmentManager().findFragmentByTag(Tags.PROGRESS_TAG) == null);
        ((TabLayout) root.findViewById(R.id.event_date)).getTabAt(1).select();
        waitFor("refreshed counts", () -> counts(root).equals("60 38 22 1 10 5"));
        assertEquals(9, checkedIn(main, 1, 102));
        details.onBackPressed();
        shadowOf(main).receiveResult(details.getIntent(), Activity.RESULT_OK, shadowOf(details).getResultIntent());
        settle();
        assertEquals(10, checkedIn(main, 1, 102));
    }

    /**
     * An event with no limit, one with no venue and no description, and one with only past dates.
     */
    @Test
    public void noLimitNoVenueNoDescriptionAndOnlyPastDates() {
        MainActivity main = openEvents(this);
        clickRow(main, 0);
        View root = next(main, EventDetailsActivity.class).findViewById(android.R.id.content);
        settle();
        assertEquals("Community Book Fair", names(main).get(0));
        // A date with no capacity limit shows "No limit" for both capacity and available.
        assertEquals("No limit 2 No limit 0 1 0", counts(root));
        assertEquals(View.GONE, root.findViewById(R.id.show_past_dates).getVisibility());

        // Selects tab 2 of the main list to reach an event with no venue or description.
        selectTab(main, 2);
        clickRow(main, names(main).indexOf("Spring Gala Dinner"));
        root = next(main, EventDetailsActivity.class).findViewById(android.R.id.content);
        settle();
        assertEquals("No location", text(root, R.id.event_location));
        assertEquals("No description", text(root, R.id.event_description));
        assertEquals(View.GONE, root.findViewById(R.id.show_past_dates).getVisibility());
        assertEquals(List.of("Dinner"), tabNames(root));

        selectTab(main, 1);
        clickRow(main, names(main).indexOf("Autumn Wine Tasting"));
        EventDetailsActivity wine = next(main, EventDetailsActivity.class);
        root = wine.findViewById(android.R.id.content);
        settle();
        String whole = "Six wines from the valley, poured by the growers themselves, with bread and cheese from the old "
                + "town market. Each glass comes with its story: the slope, the year and the weather that made it.";
        // A long description shows its first 151 characters, three dots, the ellipsis string and a
        // newline. A click shows the whole text.
        assertEquals(whole.substring(0, 151) + "..." + main.getString(R.string.ellipsis) + "\n", text(root, R.id.event_description));
        root.findViewById(R.id.event_description).performClick();
        assertEquals(whole, text(root, R.id.event_description).trim());

        // A refresh that fails says so.
        mSite.stop();
        // With the site stopped, the refresh ends with an info dialog.
        clickMenu(wine, R.id.event_details_toolbar, R.id.action_refresh);
        waitFor("refresh error", () -> wine.getFragmentManager().findFragmentByTag(Tags.INFO_TAG) != null);
    }

    /**
     * On an xlarge landscape screen the details show in a pane beside the list.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreenShowsDetailsBesideTheList() throws Exception {
        MainActivity main = openEvents(this);
        View pane = main.findViewById(R.id.event_details_container);
        // The first event fills the pane at once, and the main toolbar shows refresh and scan.
        waitFor("first event in the pane", () -> pane.findViewById(R.id.event_name) != null
                && text(pane, R.id.event_name).equals("Community Book Fair"));
        assertTrue(menu(main, R.id.main_toolbar, R.id.action_refresh).isVisible());
        assertTrue(menu(main, R.id.main_toolbar, R.id.action_scan).isVisible());

        clickRow(main, 1);
        // A row click fills the pane in place; no activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Harbour Lights Festival", text(pane, R.id.event_name));
        assertEquals("60 38 22 1 9 5", counts(pane));

        checkInElsewhere(mSite, 3, 102);
        // Refresh from the main toolbar updates both the pane's counts and the list's row
        // directly, with no result handoff.
        clickMenu(main, R.id.main_toolbar, R.id.action_refresh);
        waitFor("refreshed counts", () -> counts(pane).equals("60 38 22 1 10 5"));
        assertEquals(10, checkedIn(main, 1, 102));
        clickMenu(main, R.id.main_toolbar, R.id.action_scan);
        // Scan from the main toolbar uses the date selected in the pane, 102.
        assertEquals(102, startedDate(main, ScanResultActivity.class));
    }
}
