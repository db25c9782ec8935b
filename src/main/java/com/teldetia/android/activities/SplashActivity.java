package com.teldetia.android.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.teldetia.android.app.Navigation;

public class SplashActivity extends BaseActivity {

    private static final int DELAY_DURATION = 1000;

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Disable autorotation for small screens.
        int screenLayout = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        // Small and normal screens are locked to portrait; large and larger screens keep rotation.
        if (screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL ||
                screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // After 1000 ms the user is routed by login state. finish() drops the splash so Back
        // cannot return to it. A splash closed before then starts nothing (see onDestroy).
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getUserManager().isUserAuthorised()) {
                    Navigation.gotoMainScreen(SplashActivity.this);
                } else {
                    Navigation.gotoLoginScreen(SplashActivity.this);
                }
                finish();
            }
        }, DELAY_DURATION);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
