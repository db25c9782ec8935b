/*
 * Runs one scan-and-check cycle for a ticket code: it opens an external barcode scanner, looks up
 * the registration for the returned code through the API manager, settles which date time applies,
 * then either shows the look-up status or sends a check-in toggle and colours the result screen.
 * Control passes through getRegistrationData, handleDateTimeState (or the date-time dialog and
 * onDateTimeSelected), proceedCheckIn and checkIn, ending in a success, error or force-check
 * dialog state. The methods share state: mScannerMode, mScannedRegistration, mDateTimeId,
 * isReadyForNewScan and mHandler. The scan button and the up arrow decide whether to rescan.
 */
package com.teldetia.android.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.teldetia.android.R;
import com.teldetia.android.api.abstracts.Callbacks;
import com.teldetia.android.api.abstracts.ErrorResponse;
import com.teldetia.android.app.Extras;
import com.teldetia.android.app.Navigation;
import com.teldetia.android.fragments.dialogs.ChooseDateTimeDialog;
import com.teldetia.android.fragments.dialogs.ForceCheckDialog;
import com.teldetia.android.fragments.listeners.ChooseDateTimeListener;
import com.teldetia.android.models.CheckedIn;
import com.teldetia.android.models.DateTime;
import com.teldetia.android.models.Registration;
import com.teldetia.android.models.holders.RegistrationDetailsHolder;
import com.teldetia.android.utils.AudioUtils;
import com.teldetia.android.utils.Utils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Date;
import java.util.List;

public class ScanResultActivity extends BaseActivity implements ChooseDateTimeListener,
        ForceCheckDialog.OnConfirmListener, Extras {

    /**
     * Matches the camera permission answer in onRequestPermissionsResult; answers carrying any
     * other request code go to the base class.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 12;
    /**
     * Milliseconds. In continuous mode, the scanner reopens 3000 ms, that is 3 seconds, after a
     * successful check.
     */
    private static final long DELAY_TO_START_SCANNER = 3000;

    /**
     * Starts at the default and is replaced by the EXTRAS_SCANNER_MODE string of each OK scanner
     * result. The switches in onScanBtnClick and proceedCheckIn act only on the three named modes,
     * so any other value makes them do nothing.
     */
    private String mScannerMode = DEFAULT_SCANNER_MODE;

    /**
     * Token for the latest delayed rescan; null means no pending rescan may fire.
     */
    private Handler mHandler;

    private View mScanResultBackground;

    private ViewHolder mViewHolder;

    private MenuItem mDetailsMenuItem;

    /**
     * Passed to the scanner; stays null when the launch intent carries no date time.
     */
    private String mDateTimeTitle;
    /**
     * True once a final result is shown, so the scan button always rescans. Each scanner result
     * resets it to false.
     */
    private boolean isReadyForNewScan = false;

    /**
     * Date time the current scan is checked against. handleDateTimeState or onDateTimeSelected
     * sets it before proceedCheckIn runs.
     */
    private int mDateTimeId;
    /**
     * INVALID_ID_VALUE when no date time was passed in; the registration's own date times then
     * decide.
     */
    private int mPreferredDateTimeId;
    /**
     * First registration returned for the last scanned code. It is null until a lookup succeeds,
     * and the methods that read it assume one has.
     */
    private Registration mScannedRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        setUpToolbar();

        // A date time passed by the caller fixes the date time that every scan from this screen is
        // checked against.
        DateTime eventDateTime = getIntent().getParcelableExtra(EXTRAS_DATE_TIME);
        if (eventDateTime != null) {
            mDateTimeTitle = eventDateTime.getDaytimeName();
            mPreferredDateTimeId = eventDateTime.getId();
        } else {
            mPreferredDateTimeId = INVALID_ID_VALUE;
        }
        mScanResultBackground = findViewById(R.id.scan_background);
        mViewHolder = new ViewHolder(mScanResultBackground);

        // From Android 6.0 (API 23) camera access is granted at runtime, so the scanner opens only
        // after the permission check; older versions open it at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            askForCameraPermissions();
        } else {
            Navigation.gotoScanner(this, mScannerMode, mDateTimeTitle);
        }
    }

    private void setUpToolbar() {
        Toolbar toolbar = findViewById(R.id.scan_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.scan_activity_title);
        }
    }

    /**
     * The details item is kept so the show and hide helpers can toggle it; those helpers assume
     * this method has already run.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scan, menu);
        mDetailsMenuItem = menu.findItem(R.id.action_registration_details);
        mDetailsMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onRegistrationDetailsClick();
                // Returning false lets normal menu handling continue, so onOptionsItemSelected
                // also receives this item and passes it on to the base class.
                return false;
            }
        });

        return true;
    }

    /**
     * Only the scan button is handled here; other clicks fall through to the base class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.scan_button:
                onScanBtnClick();
                break;

            default:
                super.onClick(v);
                break;

        }
    }

    /**
     * Clearing mHandler stops a pending continuous rescan from opening the scanner over the
     * details screen. The holder needs a scanned registration that has the mDateTimeId date time;
     * the callers show this menu item only in states that satisfy that.
     */
    private void onRegistrationDetailsClick() {
        mHandler = null;
        Navigation.gotoAttendeeDetailsScreen(
                this,
                new RegistrationDetailsHolder.Builder()
                .setDateTimeStart(mScannedRegistration.getDateTimeById(mDateTimeId).getEventStartPretty())
                .setSelectedRegistration(mScannedRegistration)
                .setAllRegistrations(null)
                .setDateTimeId(mDateTimeId)
                .setEventId(mScannedRegistration.getEvent().getId())
                .build(),
                ACTIVITY_LAUNCHER_SCANNER);
    }

    /**
     * After a final result the button rescans. Otherwise only look-up mode differs: there the
     * button, labelled check in or check out, sends a non-forced toggle for the looked-up
     * registration. Check-in-only and continuous modes just rescan.
     */
    private void onScanBtnClick() {

        if (isReadyForNewScan) {
            makeNewScan();
        } else {

            switch (mScannerMode) {

                case SCANNER_MODE_CHECK_IN_ONLY:
                    makeNewScan();
                    break;

                case SCANNER_MODE_CONTINUOUS_SCANNING:
                    makeNewScan();
                    break;

                case SCANNER_MODE_LOOK_UP:
                    checkIn(mScannedRegistration.getId(), mDateTimeId);
                    break;

            }

        }

    }

    /**
     * Hiding the background clears the previous result before the scanner takes over; its answer
     * comes back through onActivityResult.
     */
    private void makeNewScan() {
        mHandler = null;
        mScanResultBackground.setVisibility(View.INVISIBLE);
        Navigation.gotoScanner(this, mScannerMode, mDateTimeTitle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Any non-OK result, including backing out of the scanner, closes this screen.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }

        switch (requestCode) {
            case IntentIntegrator.REQUEST_CODE:
                isReadyForNewScan = false;
                // The mode comes from the scanner's result before the lookup starts, so
                // proceedCheckIn uses the mode the scanner returned.
                mScannerMode = intent.getStringExtra(EXTRAS_SCANNER_MODE);
                // A null result or empty contents counts as a failed scan, with the error screen
                // and sound.
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                if (result != null && !TextUtils.isEmpty(result.getContents())) {
                    String finalContent;
                    if (BAR_CODE.equals(result.getFormatName())) {
                        // CODE_93 contents are looked up in lower case
                        finalContent = result.getContents().toLowerCase();
                    } else {
                        finalContent = result.getContents();
                    }

                    getRegistrationData(finalContent);
                } else {
                    showEmptyResult();
                    AudioUtils.playSound(this, R.raw.wrong_ticket);
                }
                break;
        }

    }

    @TargetApi(23)
    private void askForCameraPermissions() {
        // If permission is already granted, the scanner opens directly; otherwise the answer
        // arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        } else {
            Navigation.gotoScanner(this, mScannerMode, mDateTimeTitle);
        }
    }

    /**
     * Failed-scan state. The details item is hidden because there is no usable registration, and
     * the button is armed to rescan.
     */
    private void showEmptyResult() {
        mScanResultBackground.setVisibility(View.VISIBLE);
        mScanResultBackground.setBackgroundResource(R.drawable.scan_failed);

        mViewHolder.scanMessage.setText(R.string.scan_failed_message);
        mViewHolder.scanImage.setImageResource(R.drawable.icon_error);
        mViewHolder.scanButton.setText(R.string.btn_scan_failed);
        mViewHolder.scanButton.setBackgroundColor(ContextCompat.getColor(this, R.color.scan_failed));

        isReadyForNewScan = true;
        hideRegistrationDetailsMenuItem();
    }

    /**
     * The argument is the direction the server reported: true shows the checked-in style, false
     * the checked-out style.
     */
    private void showSuccessMark(boolean isCheckedIn) {
        mScanResultBackground.setVisibility(View.VISIBLE);
        mScanResultBackground.setBackgroundResource(isCheckedIn ? R.drawable.scan_success_in : R.drawable.scan_success_out);

        mViewHolder.scanMessage.setText(isCheckedIn ? R.string.check_success_checked_in_message
                : R.string.check_success_checked_out_message);
        mViewHolder.scanImage.setImageResource(isCheckedIn ? R.drawable.icon_check_in : R.drawable.icon_check_out);
        mViewHolder.scanButton.setText(R.string.btn_scan_success);
        mViewHolder.scanButton.setBackgroundColor(ContextCompat.getColor(this,
                isCheckedIn ? R.color.check_in_success : R.color.check_out_success));

        // In continuous mode isReadyForNewScan stays false, but the button still rescans, because
        // onScanBtnClick rescans in that mode anyway.
        if (mScannerMode.equals(SCANNER_MODE_CONTINUOUS_SCANNING)) {
            startScannerAfterDelay();
        } else {
            isReadyForNewScan = true;
        }
        showRegistrationDetailsMenuItem();
    }

    private void startScannerAfterDelay() {
        // The posted callback is never removed. Setting mHandler to null in makeNewScan,
        // onRegistrationDetailsClick or onBackPressed, or a later scan's own handler, is what
        // makes it skip the rescan when it fires.
        final Handler handler = new Handler();
        mHandler = handler;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mHandler == handler) {
                    makeNewScan();
                }
            }
        }, DELAY_TO_START_SCANNER);
    }

    /**
     * A null or empty message falls back to the generic failure text.
     */
    private void showErrorMark(String message) {
        mScanResultBackground.setVisibility(View.VISIBLE);
        mScanResultBackground.setBackgroundResource(R.drawable.scan_failed);

        mViewHolder.scanMessage.setText(!TextUtils.isEmpty(message) ? message : getString(R.string.scan_failed_message));
        mViewHolder.scanImage.setImageResource(R.drawable.icon_error);
        mViewHolder.scanButton.setText(R.string.btn_scan_failed);
        mViewHolder.scanButton.setBackgroundColor(ContextCompat.getColor(this, R.color.scan_failed));

        // Registration details stay available only for a denied check where the
        // registration has the selected date time.
        if (getString(R.string.check_denied_message).equals(message) && mScannedRegistration.getDateTimeById(mDateTimeId) != null) {
            showRegistrationDetailsMenuItem();
        } else {
            hideRegistrationDetailsMenuItem();
        }

        isReadyForNewScan = true;
    }

    /**
     * Fills the attendee fields only. The event time row is set separately by showEventDateTime,
     * and the background stays hidden until a mark or look-up method shows it.
     */
    private void showResult(String scannedCode, Registration registration) {

        mViewHolder.attendeeName.setText(registration.getName());

        mViewHolder.codeInfo.setText(scannedCode);
        mViewHolder.priceOption.setText(registration.getPriceOption());

        // Paid tickets show the formatted price; otherwise the free-ticket text is shown.
        mViewHolder.priceInfo.setText(registration.isTicketPaid()
                ? getString(R.string.ticket_price_format, registration.getTicketPrettyPrice())
                : getString(R.string.ticket_price_free));

        // The registration writes its own payment status into the view.
        registration.setPaymentStatusForView(mViewHolder.registrationStatus);

        showRegistrationDetailsMenuItem();
    }

    /**
     * Shows one of three states: never checked in, checked in, or checked out. The button offers
     * the opposite action, so a checked-in registration gets the check-out label, and a
     * registration that was never checked in or is checked out gets the check-in label.
     */
    private void showLookUpResult() {
        mScanResultBackground.setVisibility(View.VISIBLE);

        if (mScannedRegistration.isNeverCheckedInFor(mDateTimeId)) {
            mScanResultBackground.setBackgroundResource(R.drawable.scan_not_did);
            mViewHolder.scanMessage.setText(R.string.scan_look_up_status_not_checked_in);
        } else {
            mScanResultBackground.setBackgroundResource(mScannedRegistration.isCheckedInFor(mDateTimeId)
                    ? R.drawable.scan_success_in : R.drawable.scan_success_out);
            mViewHolder.scanMessage.setText(mScannedRegistration.isCheckedInFor(mDateTimeId)
                    ? R.string.scan_look_up_status_checked_in : R.string.scan_look_up_status_checked_out);
        }

        mViewHolder.scanImage.setImageResource(R.drawable.magnifying_glass);
        mViewHolder.scanButton.setText(mScannedRegistration.isCheckedInFor(mDateTimeId) ? R.string.btn_scan_checked_out
                : R.string.btn_scan_checked_in);
        mViewHolder.scanButton.setBackgroundColor(ContextCompat.getColor(this,
                mScannedRegistration.isCheckedInFor(mDateTimeId) ? R.color.check_out_success : R.color.check_in_success));

        showRegistrationDetailsMenuItem();
    }

    /**
     * Prefers a time-only string from the parsed start; when convertToDate returns null, it falls
     * back to the pretty start string.
     */
    private void showEventDateTime(DateTime dateTime) {
        Date eventStart = Utils.convertToDate(dateTime.getEventStart());
        mViewHolder.eventTime.setText((eventStart != null)
                ? Utils.retrieveTimeFromDate(eventStart)
                : dateTime.getEventStartPretty());
    }

    /**
     * Every branch that ends here hides the progress indicator. On the path that continues,
     * handleDateTimeState takes over that duty. Only the first registration in the list is used,
     * and one without date times is treated like an unknown code.
     */
    private void getRegistrationData(final String scannedCode) {
        showProgress();
        getApiManager().getRegistrationByCode(scannedCode, new Callbacks<List<Registration>>() {
            @Override
            public void onSuccess(List<Registration> result) {
                if (result == null || result.isEmpty()) {
                    showEmptyResult();
                    AudioUtils.playSound(ScanResultActivity.this, R.raw.wrong_ticket);
                    hideProgress();
                } else {
                    mScannedRegistration = result.get(0);
                    if (mScannedRegistration.hasDateTimes()) {
                        showResult(scannedCode, mScannedRegistration);
                        handleDateTimeState();
                    } else {
                        showEmptyResult();
                        AudioUtils.playSound(ScanResultActivity.this, R.raw.wrong_ticket);
                        hideProgress();
                    }
                }
            }

            @Override
            public void onError(ErrorResponse response) {
                showErrorMark((response != null) ? response.getMessage() : null);
                AudioUtils.playSound(ScanResultActivity.this, R.raw.wrong_ticket);
                hideProgress();
            }
        });
    }

    /**
     * Example: with a preferred id of 7, a registration with date times 5 and 7 uses 7, while one
     * with only 5 is denied. With no preferred id, a single date time is used directly, and two or
     * more open the chooser, whose pick returns through onDateTimeSelected. Progress is hidden
     * before the dialog is shown.
     */
    private void handleDateTimeState() {
        if (mPreferredDateTimeId != INVALID_ID_VALUE) {
            DateTime preferredDateTime = mScannedRegistration.getDateTimeById(mPreferredDateTimeId);
            if (preferredDateTime != null) {
                mDateTimeId = preferredDateTime.getId();
                showEventDateTime(preferredDateTime);
                proceedCheckIn();
            } else {
                showErrorMark(getString(R.string.check_denied_message));
                AudioUtils.playSound(this, R.raw.wrong_ticket);
                hideProgress();
            }
        } else {
            if (mScannedRegistration.hasSingleDateTime()) {
                DateTime singleDateTime = mScannedRegistration.getFirstDateTime();
                mDateTimeId = singleDateTime.getId();
                showEventDateTime(singleDateTime);
                proceedCheckIn();
            } else {
                hideProgress();
                ChooseDateTimeDialog
                        .newInstance(mScannedRegistration.getDateTimes())
                        .show(getFragmentManager(), CHOOSE_DATE_TIME_TAG);
            }
        }
    }

    /**
     * Look-up mode shows the stored status without a server call. Continuous mode always sends a
     * toggle. Check-in-only mode allows only a first check-in for the date time and denies any
     * registration that has been checked in before.
     */
    private void proceedCheckIn() {
        // setCheckedStatus and the details screen read the date time stored on Registration.
        Registration.setDateTimeId(mDateTimeId);
        switch (mScannerMode) {
            case SCANNER_MODE_LOOK_UP:
                showLookUpResult();
                hideProgress();
                break;

            case SCANNER_MODE_CONTINUOUS_SCANNING:
                checkIn(mScannedRegistration.getId(), mDateTimeId);
                break;

            case SCANNER_MODE_CHECK_IN_ONLY:
                if (mScannedRegistration.isNeverCheckedInFor(mDateTimeId)) {
                    checkIn(mScannedRegistration.getId(), mDateTimeId);
                } else {
                    showErrorMark(getString(R.string.check_denied_message));
                    AudioUtils.playSound(this, R.raw.wrong_ticket);
                    hideProgress();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST_CODE:
                // An empty grantResults, as when the request is interrupted, is handled like a
                // denial and closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Navigation.gotoScanner(this, mScannerMode, mDateTimeTitle);
                } else {
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDateTimeSelected(DateTime dateTime) {
        // Called by the chooser that handleDateTimeState opened.
        mDateTimeId = dateTime.getId();
        // The chosen id is also stored statically on Registration, as proceedCheckIn does too.
        Registration.setDateTimeId(mDateTimeId);
        showEventDateTime(dateTime);
        proceedCheckIn();
    }

    /**
     * A non-forced check: the third argument is false. A check-in error from the server opens the
     * force dialog; any other error, including a null response, shows the error mark.
     */
    private void checkIn(int scannedRegistrationId, int dateTimeId) {
        showProgress();
        getApiManager().checkIn(scannedRegistrationId, dateTimeId, false, new Callbacks<CheckedIn>() {
            @Override
            public void onSuccess(CheckedIn result) {
                hideProgress();
                showSuccessMark(result.isCheckedIn());
                // The mark reads only the result, so updating the registration afterwards does not
                // change what is shown.
                mScannedRegistration.setCheckedStatus(result);
                AudioUtils.playSound(ScanResultActivity.this,
                        result.isCheckedIn() ? R.raw.valid_ticket_check_in : R.raw.valid_ticket_check_out);
            }

            @Override
            public void onError(ErrorResponse response) {
                hideProgress();
                if (response != null && response.isCheckInError()) {
                    showForceCheckInDialog(response);
                } else {
                    showErrorMark((response != null) ? response.getMessage() : null);
                    AudioUtils.playSound(ScanResultActivity.this, R.raw.wrong_ticket);
                }
            }
        });
    }

    /**
     * The message combines three parts: the upper-cased payment status in the status-info format,
     * the server's extra error text, and the attempted action. That action is check out when the
     * registration is currently checked in, otherwise check in.
     */
    private void showForceCheckInDialog(ErrorResponse response) {
        String checkInErrorMessage = getString(R.string.check_no_access_error,
                String.format(getString(R.string.dialog_check_in_failed_registration_status_info),
                        mScannedRegistration.getPaymentStatusString().toUpperCase()),
                response.getExtraErrorMessage(),
                getString(mScannedRegistration.isCheckedInFor(mDateTimeId) ?
                                R.string.check_out_status : R.string.check_in_status)
                        .toUpperCase());

        // Generate the message and pass it to the dialog
        ForceCheckDialog.newInstance(getString(R.string.dialog_check_in_failed_title),
                checkInErrorMessage)
                .show(getFragmentManager(), FORCE_CHECK_TAG);
    }

    /**
     * Repeats checkIn with force set to true. Errors go straight to the error mark with no second
     * dialog, so forcing cannot loop.
     */
    @Override
    public void onForceCheckConfirm(Registration registration) {
        // The passed registration is not used; the check-in is forced for mScannedRegistration
        showProgress();
        getApiManager().checkIn(mScannedRegistration.getId(), mDateTimeId, true, new Callbacks<CheckedIn>() {
            @Override
            public void onSuccess(CheckedIn result) {
                hideProgress();
                showSuccessMark(result.isCheckedIn());
                mScannedRegistration.setCheckedStatus(result);
                AudioUtils.playSound(ScanResultActivity.this,
                        result.isCheckedIn() ? R.raw.valid_ticket_check_in : R.raw.valid_ticket_check_out);
            }

            @Override
            public void onError(ErrorResponse response) {
                hideProgress();
                showErrorMark((response != null) ? response.getMessage() : null);
                AudioUtils.playSound(ScanResultActivity.this, R.raw.wrong_ticket);
            }
        });
    }

    /**
     * Declining to force counts as a failed check.
     */
    @Override
    public void onForceCheckCancel() {
        showErrorMark(getString(R.string.check_failed_message));
        AudioUtils.playSound(this, R.raw.wrong_ticket);
    }

    /**
     * The up arrow reopens the scanner instead of leaving the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                makeNewScan();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The delayed rescan runs later on the main thread, so clearing mHandler after super still
     * stops it from reopening the scanner.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mHandler = null;
    }

    /**
     * Both helpers assume onCreateOptionsMenu has already set mDetailsMenuItem.
     */
    private void showRegistrationDetailsMenuItem() {
        mDetailsMenuItem.setVisible(true);
    }

    private void hideRegistrationDetailsMenuItem() {
        mDetailsMenuItem.setVisible(false);
    }

    /**
     * Caches the result views, which are found once inside the scan background view, so they must
     * all be laid out inside it, the scan button included.
     */
    private static class ViewHolder {

        public final TextView scanMessage;
        public final ImageView scanImage;
        public final TextView attendeeName;
        public final TextView codeInfo;
        public final TextView priceOption;
        public final TextView priceInfo;
        public final TextView eventTime;
        public final Button scanButton;
        public final TextView registrationStatus;

        public ViewHolder(View parentView) {
            scanMessage = parentView.findViewById(R.id.scan_result_message);
            scanImage = parentView.findViewById(R.id.scan_result_image);
            attendeeName = parentView.findViewById(R.id.attendee_name);
            codeInfo = parentView.findViewById(R.id.attendee_reg_url);
            priceOption = parentView.findViewById(R.id.scan_price_option);
            priceInfo = parentView.findViewById(R.id.scan_price);
            eventTime = parentView.findViewById(R.id.scan_event_time);
            scanButton = parentView.findViewById(R.id.scan_button);
            registrationStatus = parentView.findViewById(R.id.scan_result_registration_status);
        }

    }

}
