/*
 * Robolectric tests of the attendee details screen, reached from a date's attendee list that is
 * sorted by name with Z first. The static helpers read that screen through its ListView. Position
 * 0 is a header, rebuilt on each call, that shows the chosen attendee; the rows behind it come
 * from the wrapped ExtraAttendeeAdapter and list the other attendees of the same transaction. The
 * tests click those rows and the header's check button, and wait for the stub site's answers. At
 * the end the finished screen's result is passed back to the list so its marks can be checked.
 */
package com.teldetia.android;

import static com.teldetia.android.AttendeesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teldetia.android.activities.AttendeeActivity;
import com.teldetia.android.activities.AttendeeDetailsActivity;
import com.teldetia.android.adapters.AttendeeAdapter;
import com.teldetia.android.adapters.ExtraAttendeeAdapter;
import com.teldetia.android.app.Tags;
import com.teldetia.stubs.SiteServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AttendeeDetailsTest extends AppTestSupport {

    /**
     * Both layouts use this id: in the one-pane tests it is on the details activity, and in the
     * two-pane test it is on the list activity. It is null until the pane exists, which the xlarge
     * test waits out.
     */
    static ListView details(Activity activity) {
        return activity.findViewById(R.id.additional_attendee_list);
    }

    /**
     * Asks the adapter for a new view at position 0, the header, instead of reading the attached
     * one, so each call reflects the adapter's current data.
     */
    static String shown(Activity activity, int id) {
        View header = details(activity).getAdapter().getView(0, null, details(activity));
        return ((TextView) header.findViewById(id)).getText().toString();
    }

    /**
     * Unwraps the header wrapper, so index 0 here is the first other attendee: one less than its
     * ListView position.
     */
    static ExtraAttendeeAdapter extras(Activity activity) {
        return (ExtraAttendeeAdapter) ((HeaderViewListAdapter) details(activity).getAdapter()).getWrappedAdapter();
    }

    /**
     * Keeps the adapter's order, because the tests compare these lists exactly.
     */
    static List<String> others(Activity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < extras(activity).getCount(); i++) {
            names.add(extras(activity).getItem(i).getName());
        }
        return names;
    }

    /**
     * Reads the drawable resource id the same way AttendeesTest.mark does, but on a row of the
     * others. An absent name gives index -1 and the lookup fails.
     */
    static int otherMark(Activity activity, String name) {
        View row = extras(activity).getView(others(activity).indexOf(name), null, details(activity));
        return shadowOf(((ImageView) row.findViewById(R.id.attendee_check_in)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Adds 1 to skip the header: the second other, at adapter index 1, is clicked as ListView
     * position 2.
     */
    static void pick(Activity activity, String name) {
        int position = others(activity).indexOf(name) + 1;
        details(activity).performItemClick(null, position, details(activity).getAdapter().getItemId(position));
    }

    /**
     * Clicks the check button on a freshly built header view, not on the one attached to the
     * window.
     */
    static void checkButton(Activity activity) {
        details(activity).getAdapter().getView(0, null, details(activity)).findViewById(R.id.attendee_check).performClick();
    }

    /**
     * One-pane flow: header fields, the others, a check-out, switching to another attendee, and
     * the result reaching the list.
     */
    @Test
    public void showsTheAttendeeAndTheOthersOfTheTransactionAndChangesReachTheList() {
        AttendeeActivity list = sortedList(signIn(SiteServer.PASSWORD));
        row(list, "Grace Holloway").performClick();
        AttendeeDetailsActivity details = next(list, AttendeeDetailsActivity.class);
        assertEquals("Grace Holloway", details.getSupportActionBar().getTitle());
        assertEquals("grace.holloway@example.com", shown(details, R.id.email_address));
        assertEquals("Festival pass", shown(details, R.id.price_option));
        assertEquals("$80.00 (paid $80.00)", shown(details, R.id.attendee_price));
        assertEquals("Credit Card", shown(details, R.id.payment_type));
        assertEquals("502-a7c91e", shown(details, R.id.registration_code));
        // Only the start of the registration date is compared: twelve days back, in US-English
        // format. Whatever text follows it is not checked.
        assertTrue(shown(details, R.id.registration_date).startsWith(LocalDate.now().minusDays(12)
                .format(DateTimeFormatter.ofPattern("EEE, MMM dd, yyyy", Locale.US))));
        assertEquals("07:00 AM", shown(details, R.id.event_time));
        assertEquals("Checked in", shown(details, R.id.check_status));
        assertEquals("Check out", shown(details, R.id.attendee_check));
        // The others arrive after the header is filled, so the test waits for them.
        waitFor("the others", () -> others(details).equals(Arrays.asList("Lily Holloway", "Tom Holloway")));

        checkButton(details);
        waitFor("checked out", () -> shown(details, R.id.check_status).equals("Checked out"));
        assertEquals("Check in", shown(details, R.id.attendee_check));
        pick(details, "Tom Holloway");
        assertEquals("tom.holloway@example.com", shown(details, R.id.email_address));
        assertEquals("Tom Holloway", details.getSupportActionBar().getTitle());
        // After the pick, the former main attendee takes the picked one's place among the others.
        assertEquals(Arrays.asList("Grace Holloway", "Lily Holloway"), others(details));
        // The check-out made just before shows on the former main attendee's row.
        assertEquals(R.drawable.check_out, otherMark(details, "Grace Holloway"));
        checkButton(details);
        waitFor("Tom checked in", () -> shown(details, R.id.check_status).equals("Checked in"));
        assertNull(details.getFragmentManager().findFragmentByTag(Tags.PROGRESS_TAG));

        details.onBackPressed();
        assertTrue(details.isFinishing());
        // The result the details screen set on back is handed to the list through receiveResult.
        // The list's marks then show both changes made on the details screen.
        shadowOf(list).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertEquals(R.drawable.check_out, mark(list, "Grace Holloway"));
        assertEquals(R.drawable.check_in, mark(list, "Tom Holloway"));
    }

    /**
     * On an xlarge landscape screen the details sit in a pane of the list activity.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void twoPanesShowTheDetailsBesideTheList() {
        AttendeeActivity list = sortedList(signIn(SiteServer.PASSWORD));
        // The list fills the pane with its first listed attendee without any tap; details(list) is
        // null until the pane's list exists.
        waitFor("first in pane", () -> details(list) != null && shown(list, R.id.email_address).equals("tom.holloway@example.com"));
        row(list, "Grace Holloway").performClick();
        waitFor("Grace in pane", () -> shown(list, R.id.email_address).equals("grace.holloway@example.com"));
        // No activity is started; the pane is filled in place.
        assertNull(shadowOf(list).getNextStartedActivity());
        waitFor("the others", () -> others(list).equals(Arrays.asList("Lily Holloway", "Tom Holloway")));

        checkButton(list);
        // In two-pane mode the check-out shows straight on the list row, with no result handoff.
        waitMark(list, "Grace Holloway", R.drawable.check_out);
        assertEquals("Checked out", shown(list, R.id.check_status));
        pick(list, "Lily Holloway");
        RecyclerView recycler = list.findViewById(R.id.attendee_list);
        // Picking another attendee in the pane also moves the list's selected position to that
        // attendee's row.
        assertEquals(names(list).indexOf("Lily Holloway"), ((AttendeeAdapter) recycler.getAdapter()).getSelectedPosition());
    }

    @Test
    public void theOthersComeFromTheListWhenItIsWholeElseFromTheSite() throws Exception {
        AttendeeActivity list = sortedList(signIn(SiteServer.PASSWORD));
        // The check-in is changed on the site before the details open, so others fetched from the
        // site carry that new state.
        toggleOnSite(mSite, 3, 102);
        row(list, "Grace Holloway").performClick();
        // Turned while the others are still on their way: the rebuilt screen asks for them again.
        AttendeeDetailsActivity fetched = Robolectric.buildActivity(AttendeeDetailsActivity.class,
                shadowOf(list).getNextStartedActivity()).create().start().recreate().get();
        // Only 30 of the 43 rows are loaded at this point, so the others come from the site,
        // showing the check-in mark set there.
        waitFor("the others", () -> others(fetched).equals(Arrays.asList("Lily Holloway", "Tom Holloway")));
        assertEquals(R.drawable.check_in, otherMark(fetched, "Lily Holloway"));
        fetched.finish();

        // Once all 43 rows are loaded and the site is stopped, the others can only come from the
        // list: they follow list order and carry the list's check_undefined mark, not the site's
        // check_in.
        scrollToEnd(list);
        waitRows(list, 43, "Tom Holloway");
        mSite.stop();
        row(list, "Grace Holloway").performClick();
        AttendeeDetailsActivity fromList = next(list, AttendeeDetailsActivity.class);
        assertEquals(Arrays.asList("Tom Holloway", "Lily Holloway"), others(fromList));
        assertEquals(R.drawable.check_undefined, otherMark(fromList, "Lily Holloway"));
    }

    /**
     * A refused check that is cancelled and then forced, and a check that the site turns the other
     * way.
     */
    @Test
    public void theDetailsOfferTheForcedCheckAndTellAMismatch() throws Exception {
        AttendeeActivity list = sortedList(signIn(SiteServer.PASSWORD));
        row(list, "Nina Patel").performClick();
        AttendeeDetailsActivity details = next(list, AttendeeDetailsActivity.class);
        checkButton(details);
        // The site refuses this attendee's check, so the force dialog shows. Cancel removes the
        // dialog and leaves the status as it was; the second try confirms and forces the check-in.
        press(dialog(details, Tags.FORCE_CHECK_TAG), R.id.force_check_cancel);
        assertEquals("Not checked in yet", shown(details, R.id.check_status));
        assertNull(details.getFragmentManager().findFragmentByTag(Tags.FORCE_CHECK_TAG));
        checkButton(details);
        press(dialog(details, Tags.FORCE_CHECK_TAG), R.id.force_check_confirm);
        waitFor("forced in", () -> shown(details, R.id.check_status).equals("Checked in"));

        details.finish();
        row(list, "Grace Holloway").performClick();
        AttendeeDetailsActivity grace = next(list, AttendeeDetailsActivity.class);
        // The site flips this registration after the screen has opened, so the check that follows
        // does not end as asked. The info dialog names the state that stayed, and the header keeps
        // showing it.
        toggleOnSite(mSite, 1, 102);
        checkButton(grace);
        DialogFragment info = dialog(grace, Tags.INFO_TAG);
        assertEquals("Grace Holloway is still checked in.", text(info, R.id.info_message));
        assertEquals("Checked in", shown(grace, R.id.check_status));
    }
}
