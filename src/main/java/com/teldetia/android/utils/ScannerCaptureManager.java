/*
 * Ends a barcode scan by handing the result back to the calling activity, with the scan mode set
 * beforehand added as an extra, then finishing that activity. setScanMode should be called before
 * a scan completes, otherwise the extra holds null.
 */
package com.teldetia.android.utils;

import android.app.Activity;
import android.content.Intent;

import com.teldetia.android.app.Extras;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

public class ScannerCaptureManager extends CaptureManager implements Extras {

    private Activity activity;
    private String scanMode;

    public ScannerCaptureManager(Activity activity, CompoundBarcodeView barcodeView) {
        super(activity, barcodeView);
        this.activity = activity;
    }

    public void setScanMode(String scanMode) {
        this.scanMode = scanMode;
    }

    @Override
    protected void returnResult(BarcodeResult rawResult) {
        // The base class builds the result intent; only the scan mode extra is added here.
        Intent intent = resultIntent(rawResult, null);
        intent.putExtra(EXTRAS_SCANNER_MODE, scanMode);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
