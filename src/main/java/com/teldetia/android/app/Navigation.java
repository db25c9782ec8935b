/*
 * Static helpers that build Intents to move between the app's screens, attaching models and
 * holders as extras under keys from Extras. The event details and attendee details screens start
 * through startActivityForResult with request codes from Const, so the calling Activity gets
 * onActivityResult. The other screens use plain startActivity. The scanner launches through
 * ZXing's IntentIntegrator with ScannerActivity as the capture screen. The private constructor
 * keeps the class from being instantiated.
 */
package com.teldetia.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.teldetia.android.activities.AttendeeActivity;
import com.teldetia.android.activities.AttendeeDetailsActivity;
import com.teldetia.android.activities.EventDetailsActivity;
import com.teldetia.android.activities.LoginActivity;
import com.teldetia.android.activities.MainActivity;
import com.teldetia.android.activities.ScanResultActivity;
import com.teldetia.android.activities.ScannerActivity;
import com.teldetia.android.models.DateTime;
import com.teldetia.android.models.Event;
import com.teldetia.android.models.holders.EventDetailsHolder;
import com.teldetia.android.models.holders.RegistrationDetailsHolder;
import com.google.zxing.integration.android.IntentIntegrator;

public class Navigation implements Const, Extras {

    private Navigation() {}

    public static void gotoLoginScreen(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * NEW_TASK together with CLEAR_TASK finishes every activity in the task before LoginActivity
     * starts, so Back cannot return to earlier screens. gotoLoginScreen instead stacks the login
     * on top of the current screens.
     */
    public static void gotoSingleLoginScreen(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void gotoMainScreen(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * This takes an Activity rather than a Context, because only an Activity can receive the
     * result under EVENT_DETAILS_REQUEST_CODE.
     */
    public static void gotoEventDetailsScreen(Activity activity, Event event) {
        Intent intent = new Intent(activity, EventDetailsActivity.class);
        intent.putExtra(EXTRAS_EVENT, event);
        activity.startActivityForResult(intent, EVENT_DETAILS_REQUEST_CODE);
    }

    public static void gotoScannerScreen(Context context, DateTime datetime) {
        Intent intent = new Intent(context, ScanResultActivity.class);
        // CLEAR_TOP finishes the activities above an existing ScanResultActivity instead of
        // stacking a second one. A null datetime leaves the extra out, so the receiver must cope
        // with its absence.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (null != datetime) {
            intent.putExtra(EXTRAS_DATE_TIME, datetime);
        }
        context.startActivity(intent);
    }

    public static void gotoAttendeeScreen(Context context, EventDetailsHolder dataHolder) {
        Intent intent = new Intent(context, AttendeeActivity.class);
        intent.putExtra(EXTRAS_EVENT_DETAILS_HOLDER, dataHolder);
        context.startActivity(intent);
    }

    public static void gotoAttendeeDetailsScreen(Activity activity, RegistrationDetailsHolder dataHolder, String label) {
        Intent intent = new Intent(activity, AttendeeDetailsActivity.class);
        // CLEAR_TOP again keeps a single AttendeeDetailsActivity in the task, and the result
        // returns under ATTENDEE_DETAILS_REQUEST_CODE.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRAS_REGISTRATION_HOLDER, dataHolder);
        intent.putExtra(EXTRAS_ACTIVITY_LAUNCHER, label);
        activity.startActivityForResult(intent, ATTENDEE_DETAILS_REQUEST_CODE);
    }

    public static void gotoAttendeeDetailsScreen(Activity activity, RegistrationDetailsHolder dataHolder) {
        // The label is null here, so EXTRAS_ACTIVITY_LAUNCHER is still put but carries null.
        gotoAttendeeDetailsScreen(activity, dataHolder, null);
    }

    public static void gotoDocumentation(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DOCUMENTATION_LINK));
        // resolveActivity is null when no installed app can view the link. Skipping startActivity
        // in that case avoids ActivityNotFoundException, and nothing is shown to the user.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Uses to launch a scanner.
     *
     * @param activity      An Activity from which the scanner must be launched.
     * @param scannerMode   Must be {@link Const#SCANNER_MODE_CHECK_IN_ONLY},
     *                      {@link Const#SCANNER_MODE_CONTINUOUS_SCANNING}, or
     *                      {@link Const#SCANNER_MODE_LOOK_UP}.
     * @param dateTimeTitle Title of the date-time passed to the scanner; skipped when empty.
     */
    public static void gotoScanner(Activity activity, String scannerMode, String dateTimeTitle) {
        IntentIntegrator integrator = new IntentIntegrator(activity);
        integrator.addExtra(EXTRAS_SCANNER_MODE, scannerMode);
        if (!TextUtils.isEmpty(dateTimeTitle)) {
            integrator.addExtra(EXTRAS_DATE_TIME_TITLE, dateTimeTitle);
        }
        // ScannerActivity replaces ZXing's default capture screen and receives the mode and title
        // extras. initiateScan starts it for a result, so the scan result comes back to the
        // calling activity's onActivityResult.
        integrator.setCaptureActivity(ScannerActivity.class);
        integrator.setBeepEnabled(true);
        integrator.initiateScan();
    }

}
