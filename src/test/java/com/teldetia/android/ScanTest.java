/*
 * Drives the ticket scan flow end to end against the stub site. A scan screen starts the scanner,
 * and the test builds that scanner from the started intent and may press a mode button. It then
 * delivers a QR code by calling CaptureManager's private returnResult through reflection and feeds
 * the scanner's result back to the scan screen. assertMark waits for the result mark and checks
 * its drawable, message and the last sound played. Those sounds are recorded through
 * ShadowMediaPlayer's create listener, which the @Before method installs together with media info
 * for each raw sound. The tests cover check-in-only, continuous and look-up modes, unknown codes,
 * choosing a date, forced check-in, and leaving without the camera or the scanner.
 */
package com.teldetia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.teldetia.android.activities.AttendeeDetailsActivity;
import com.teldetia.android.activities.EventDetailsActivity;
import com.teldetia.android.activities.MainActivity;
import com.teldetia.android.activities.ScanResultActivity;
import com.teldetia.android.activities.ScannerActivity;
import com.teldetia.android.adapters.EventAdapter;
import com.teldetia.android.app.Const;
import com.teldetia.android.app.Navigation;
import com.teldetia.android.app.Tags;
import com.teldetia.android.models.DateTime;
import com.teldetia.android.models.Event;
import com.teldetia.stubs.SiteServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ScanTest extends AppTestSupport {

    /**
     * Only these three raw sounds are registered and recognised by lastSound.
     */
    private static final int[] SOUNDS = {R.raw.wrong_ticket, R.raw.valid_ticket_check_in, R.raw.valid_ticket_check_out};
    /**
     * Players are added in creation order, so the last element is the newest player.
     */
    private final List<ShadowMediaPlayer> mPlayers = new ArrayList<>();

    /**
     * The sounds open under the host, and each one played is recorded.
     */
    @Before
    public void recordSounds() {
        for (int sound : SOUNDS) {
            // Each sound is registered as a 300 ms clip with no preparation delay, so a player
            // given that source can prepare and play in the shadow.
            ShadowMediaPlayer.addMediaInfo(source(sound), new ShadowMediaPlayer.MediaInfo(300, 0));
        }
        // Every MediaPlayer created during the test is recorded through its shadow.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
    }

    /** The sound played last, 0 for none. */
    private int lastSound() {
        for (int sound : SOUNDS) {
            // Only the newest player's source is compared, so an earlier sound never counts. No
            // player, or a source outside SOUNDS, gives 0.
            if (!mPlayers.isEmpty() && source(sound).equals(mPlayers.get(mPlayers.size() - 1).getDataSource())) {
                return sound;
            }
        }
        return 0;
    }

    private static DataSource source(int sound) {
        // The URI is built from the package name and the raw id, and it must equal the data source
        // a player records for lastSound to match.
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("android.resource://com.teldetia.android/" + sound));
    }

    private static DateTime date(int id, String name) {
        // The datetime has only an id and a name, and the name appears on the scanner as "Date:
        // <name>".
        return new Gson().fromJson("{\"DTT_ID\":" + id + ",\"DTT_name\":\"" + name + "\"}", DateTime.class);
    }

    /** Signs in and opens the scan screen as the app's scan menus do, the camera allowed. */
    private ScanResultActivity openScan(DateTime date) {
        // The camera is granted before the screen opens, so the screen starts the scanner instead
        // of asking for permission, as it does in the last test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = signIn(SiteServer.PASSWORD);
        Navigation.gotoScannerScreen(main, date);
        return next(main, ScanResultActivity.class);
    }

    /**
     * Opens the scanner the scan screen started, presses a mode button (0: none) and lets the
     * scanner's capture manager return the code, which goes back to the scan screen.
     */
    private static ScannerActivity scan(ScanResultActivity screen, int modeButton, String code) throws Exception {
        // Reading the next started activity consumes it, so each call must follow a fresh scanner
        // start.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), started.getComponent().getClassName());
        // setup takes the scanner through create, start and resume, so its buttons and capture
        // manager exist.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, started).setup().get();
        if (modeButton != 0) {
            click(scanner, modeButton);
        }
        Field manager = ScannerActivity.class.getDeclaredField("mCaptureManager");
        manager.setAccessible(true);
        Method returnResult = CaptureManager.class.getDeclaredMethod("returnResult", BarcodeResult.class);
        returnResult.setAccessible(true);
        // The Result carries the code text with no raw bytes and no result points, and delivering
        // it must finish the scanner with a result.
        returnResult.invoke(manager.get(scanner), new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
        assertTrue(scanner.isFinishing());
        // The scanner's result code and intent are handed to the screen as the result of the
        // activity it started.
        shadowOf(screen).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return scanner;
    }

    /** Waits for the result mark, then checks its picture, message and the sound played last. */
    private void assertMark(ScanResultActivity screen, int image, String message, int sound) {
        // Waiting until the progress dialog is also gone ensures the check-in request has
        // completed before the mark is read.
        waitFor("scan result", () -> screen.findViewById(R.id.scan_background).getVisibility() == View.VISIBLE
                && screen.getFragmentManager().findFragmentByTag(Tags.PROGRESS_TAG) == null);
        assertEquals(image, shadowOf(((ImageView) screen.findViewById(R.id.scan_result_image)).getDrawable()).getCreatedFromResId());
        assertEquals(message, text(screen, R.id.scan_result_message));
        // 0 skips the sound check. Look-up scans pass 0 and check instead that no player was
        // created.
        if (sound != 0) {
            assertEquals(sound, lastSound());
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static DialogFragment dialog(Activity activity, String tag) {
        waitFor(tag, () -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void checkInOnlyFromEventDetails() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = signIn(SiteServer.PASSWORD);
        RecyclerView list = main.findViewById(R.id.event_list);
        // The adapter is set once events load, so the wait checks for the adapter as well as its
        // count.
        waitFor("events", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Laying the list out at full-screen size creates the view holders that the row click
        // needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<Event> events = ((EventAdapter) list.getAdapter()).getData();
        int row = 0;
        // The row showing event 1 is found by id, since its position depends on the list's sort
        // order.
        while (events.get(row).getId() != 1) {
            row++;
        }
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        EventDetailsActivity details = next(main, EventDetailsActivity.class);
        // The scan started from event details must hand the scanner the check-in-only mode, which
        // the result intent carries.
        shadowOf(details).clickMenuItem(R.id.action_scan);
        ScanResultActivity screen = next(details, ScanResultActivity.class);

        // Mode 0 leaves the scanner in the mode the details screen set.
        ScannerActivity scanner = scan(screen, 0, "502-c8d2e7");
        assertEquals("Date: Festival day", text(scanner, R.id.scanner_datetime_title));
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.scanner_datetime_title).getVisibility());
        assertEquals(Const.SCANNER_MODE_CHECK_IN_ONLY, shadowOf(scanner).getResultIntent().getStringExtra("SCANNER_MODE"));
        assertMark(screen, R.drawable.icon_check_in, "Checked in.", R.raw.valid_ticket_check_in);
        assertEquals("Lily Holloway", text(screen, R.id.attendee_name));

        // The scan button starts a new scan, and in check-in-only mode a second scan of the same
        // ticket is refused with the wrong-ticket sound.
        click(screen, R.id.scan_button);
        scan(screen, 0, "502-c8d2e7");
        assertMark(screen, R.drawable.icon_error, "Check-in denied.", R.raw.wrong_ticket);
    }

    @Test
    public void continuousScansToggleAndReopenUntilDetailsOpen() throws Exception {
        ScanResultActivity screen = openScan(date(102, "Festival day"));
        // The continuous button switches the mode, and the first scan checks the ticket in.
        ScannerActivity scanner = scan(screen, R.id.activity_scanner_btn_continuous_scanning, "502-b31f04");
        assertEquals(Const.SCANNER_MODE_CONTINUOUS_SCANNING, shadowOf(scanner).getResultIntent().getStringExtra("SCANNER_MODE"));
        assertMark(screen, R.drawable.icon_check_in, "Checked in.", R.raw.valid_ticket_check_in);
        // In continuous mode the scanner is not reopened at once.
        assertNull(shadowOf(screen).peekNextStartedActivity());

        // After three seconds the mark is hidden and the scanner has been started again, and scan
        // then consumes that start. The next scan of the same ticket checks it out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.scan_background).getVisibility());
        scan(screen, 0, "502-b31f04");
        assertMark(screen, R.drawable.icon_check_out, "Checked out.", R.raw.valid_ticket_check_out);

        Toolbar toolbar = screen.findViewById(R.id.scan_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_registration_details).isVisible());
        // Opening the registration details starts AttendeeDetailsActivity for the last scanned
        // attendee, Tom Holloway, who is shown checked out.
        toolbar.getMenu().performIdentifierAction(R.id.action_registration_details, 0);
        Intent detailsIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(AttendeeDetailsActivity.class.getName(), detailsIntent.getComponent().getClassName());
        AttendeeDetailsActivity details = Robolectric.buildActivity(AttendeeDetailsActivity.class, detailsIntent).setup().get();
        assertEquals("Tom Holloway", details.getSupportActionBar().getTitle().toString());
        assertEquals("Checked out", text(details, R.id.check_status));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // While the details are open, the three-second wait starts no new scanner.
        assertNull(shadowOf(screen).peekNextStartedActivity());

        details.finish();
        // Returning from the details must leave the scan screen open.
        shadowOf(screen).receiveResult(detailsIntent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void lookUpShowsStatusAndButtonChecksOut() throws Exception {
        ScanResultActivity screen = openScan(date(102, "Festival day"));
        ScannerActivity scanner = scan(screen, R.id.activity_scanner_btn_look_up, "502-a7c91e");
        assertEquals(Const.SCANNER_MODE_LOOK_UP, shadowOf(scanner).getResultIntent().getStringExtra("SCANNER_MODE"));
        // A look-up shows the status without a trailing period and plays no sound.
        assertMark(screen, R.drawable.magnifying_glass, "Checked in", 0);
        assertTrue(mPlayers.isEmpty());
        // The button offers the action opposite to the status.
        assertEquals("Check out", ((Button) screen.findViewById(R.id.scan_button)).getText().toString());

        // Clicking it checks the ticket out. The next click starts a new scan, and the look-up
        // then shows the new status with the opposite button.
        click(screen, R.id.scan_button);
        assertMark(screen, R.drawable.icon_check_out, "Checked out.", R.raw.valid_ticket_check_out);
        click(screen, R.id.scan_button);
        scan(screen, 0, "502-a7c91e");
        assertMark(screen, R.drawable.magnifying_glass, "Checked out", 0);
        assertEquals("Check in", ((Button) screen.findViewById(R.id.scan_button)).getText().toString());
    }

    @Test
    public void unknownCodeFailsAndTwoDateTicketAsksWhichDate() throws Exception {
        // No date is given, so the ticket decides which dates apply.
        ScanResultActivity screen = openScan(null);
        scan(screen, 0, "0-unknown");
        assertMark(screen, R.drawable.icon_error, "Unknown ticket code.", R.raw.wrong_ticket);
        Toolbar toolbar = screen.findViewById(R.id.scan_toolbar);
        // An unknown ticket has no registration, so the details menu item stays hidden.
        assertFalse(toolbar.getMenu().findItem(R.id.action_registration_details).isVisible());

        click(screen, R.id.scan_button);
        scan(screen, 0, "502-a7c91e");
        // This ticket has two dates, so the screen asks which one to use.
        DialogFragment choice = dialog(screen, Tags.CHOOSE_DATE_TIME_TAG);
        ListView dates = choice.getDialog().findViewById(R.id.date_time_list);
        assertEquals(2, dates.getAdapter().getCount());
        // Position 1 is the second of the two dates.
        dates.performItemClick(null, 1, 1);
        // Grace was checked in on 102 only: on 103 she has never been.
        assertMark(screen, R.drawable.icon_check_in, "Checked in.", R.raw.valid_ticket_check_in);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void notApprovedRegistrationIsCheckedInWhenForced() throws Exception {
        ScanResultActivity screen = openScan(date(102, "Festival day"));
        scan(screen, 0, "503-4e9a1b");
        // A registration that is not approved asks for confirmation first, and no sound plays
        // until a choice is made.
        DialogFragment force = dialog(screen, Tags.FORCE_CHECK_TAG);
        String message = ((TextView) force.getDialog().findViewById(R.id.force_check_message)).getText().toString();
        assertTrue(message, message.contains("this one is not approved.") && message.endsWith("Force CHECK IN?"));
        assertTrue(mPlayers.isEmpty());
        force.getDialog().findViewById(R.id.force_check_confirm).performClick();
        assertMark(screen, R.drawable.icon_check_in, "Checked in.", R.raw.valid_ticket_check_in);
    }

    @Test
    public void screenClosesWithoutCameraOrWhenScannerIsLeft() throws Exception {
        MainActivity main = signIn(SiteServer.PASSWORD);
        // The camera is not granted here, so the screen asks for the permission instead of
        // starting the scanner.
        Navigation.gotoScannerScreen(main, null);
        ScanResultActivity screen = next(main, ScanResultActivity.class);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        ScanResultActivity scanning = openScan(null);
        Intent started = shadowOf(scanning).getNextStartedActivity();
        // A cancelled scan also finishes the screen.
        shadowOf(scanning).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertTrue(scanning.isFinishing());
    }
}
