/*
 * Hosts a barcode scanning screen. It builds a ScannerCaptureManager around the layout's
 * CompoundBarcodeView, forwards the lifecycle callbacks and saved state to it, and lets the user
 * pick one of three scan modes with buttons. The starting mode and an optional date-time title
 * come from the launching Intent's extras. Each mode change goes through setScanningStatus, which
 * passes the mode to the manager and recolours the three buttons so that only the chosen one shows
 * the pressed colour.
 */
package com.teldetia.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teldetia.android.R;
import com.teldetia.android.app.Const;
import com.teldetia.android.app.TeldeTiaApp;
import com.teldetia.android.app.Extras;
import com.teldetia.android.utils.ScannerCaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

public class ScannerActivity extends Activity implements Const, Extras, View.OnClickListener {

    /**
     * Both colours are resolved once, when the class loads, through the application instance
     * rather than the activity, so TeldeTiaApp.getInstance() must already return a context by
     * then.
     */
    private static final int DEFAULT_BTN_COLOR = ContextCompat.getColor(TeldeTiaApp.getInstance(), R.color.scanner_btn_title_color);
    private static final int PRESSED_BTN_COLOR = ContextCompat.getColor(TeldeTiaApp.getInstance(), R.color.scanner_btn_title_pressed_color);
    private ScannerCaptureManager mCaptureManager;
    private CompoundBarcodeView barcodeScannerView;

    private Button mScanBtnLookUp;
    private Button mScanBtnContinuousScanning;
    private Button mScanBtnCheckInOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scaner);

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);

        mCaptureManager = new ScannerCaptureManager(this, barcodeScannerView);
        // The manager takes its setup from the launching Intent and any saved state before decode
        // is called on it.
        mCaptureManager.initializeFromIntent(getIntent(), savedInstanceState);
        mCaptureManager.decode();

        // The buttons must be bound before setScanningStatus runs, because it recolours them. The
        // manager must also exist by then, because the mode is passed to it first.
        initScanningButtons();

        // The starting mode comes from the Intent, and a later tap on a mode button replaces it.
        String scannerMode = getIntent().getStringExtra(EXTRAS_SCANNER_MODE);
        setScanningStatus(scannerMode);

        String dateTimeTitle = getIntent().getStringExtra(EXTRAS_DATE_TIME_TITLE);
        // The title view keeps its layout state unless the extra holds text. When it does, the
        // view is shown, ellipsized at the end and filled through the scanner_datetime_title
        // string.
        if (!TextUtils.isEmpty(dateTimeTitle)) {
            TextView dateTimeTitleView = findViewById(R.id.scanner_datetime_title);
            dateTimeTitleView.setVisibility(View.VISIBLE);
            dateTimeTitleView.setEllipsize(TextUtils.TruncateAt.END);
            dateTimeTitleView.setText(getString(R.string.scanner_datetime_title, dateTimeTitle));
        }
    }

    private void initScanningButtons() {
        mScanBtnLookUp = findViewById(R.id.activity_scanner_btn_look_up);
        mScanBtnContinuousScanning = findViewById(R.id.activity_scanner_btn_continuous_scanning);
        mScanBtnCheckInOnly = findViewById(R.id.activity_scanner_btn_check_in_only);
        mScanBtnCheckInOnly.setOnClickListener(this);
        mScanBtnContinuousScanning.setOnClickListener(this);
        mScanBtnLookUp.setOnClickListener(this);
    }

    /**
     * Each lifecycle step is forwarded after the superclass call, so the manager follows the
     * activity's state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mCaptureManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCaptureManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCaptureManager.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mCaptureManager.onSaveInstanceState(outState);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first, and the default Activity handling runs only when
        // the scanner view returns false.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // A click on any view other than the three mode buttons matches no case and changes
        // nothing.
        switch (v.getId()) {
            case R.id.activity_scanner_btn_look_up:
                setScanningStatus(SCANNER_MODE_LOOK_UP);
                break;
            case R.id.activity_scanner_btn_continuous_scanning:
                setScanningStatus(SCANNER_MODE_CONTINUOUS_SCANNING);
                break;
            case R.id.activity_scanner_btn_check_in_only:
                setScanningStatus(SCANNER_MODE_CHECK_IN_ONLY);
                break;
        }
    }

    /**
     * Set all scanner buttons state to *not pressed*.
     */
    private void clearScanningBtnStatus() {
        mScanBtnLookUp.setTextColor(DEFAULT_BTN_COLOR);
        mScanBtnContinuousScanning.setTextColor(DEFAULT_BTN_COLOR);
        mScanBtnCheckInOnly.setTextColor(DEFAULT_BTN_COLOR);
    }

    /**
     * Set scanning status.
     *
     * @param  mode scanning mode
     */
    private void setScanningStatus(String mode) {
        mCaptureManager.setScanMode(mode);

        // Resetting all three buttons first removes the pressed colour from the previous mode's
        // button. A mode that matches none of the cases leaves all three in the default colour,
        // but it is still passed to the manager.
        clearScanningBtnStatus();

        switch (mode) {
            case SCANNER_MODE_LOOK_UP:
                mScanBtnLookUp.setTextColor(PRESSED_BTN_COLOR);
                break;
            case SCANNER_MODE_CONTINUOUS_SCANNING:
                mScanBtnContinuousScanning.setTextColor(PRESSED_BTN_COLOR);
                break;
            case SCANNER_MODE_CHECK_IN_ONLY:
                mScanBtnCheckInOnly.setTextColor(PRESSED_BTN_COLOR);
                break;
        }
    }
}
