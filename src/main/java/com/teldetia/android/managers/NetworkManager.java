package com.teldetia.android.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check made before each request, so that a request without a network fails at once
 * with the no-internet message instead of waiting for a time-out.
 */
public class NetworkManager {

    private NetworkManager() {
    }

    /**
     * True when the active network is connected or connecting.
     */
    public static boolean isNetworkEnabled(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
