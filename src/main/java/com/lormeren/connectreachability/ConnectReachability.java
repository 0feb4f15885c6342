/*
 * Answers, on each query, whether the active network is Wi-Fi, cellular or absent, through a
 * singleton built once from a context. createInstance must run before instance() is used, because
 * instance() never creates the object and returns null until then.
 */
package com.lormeren.connectreachability;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Process-wide singleton that tells which kind of network the device is on: 0 none, 1 cellular,
 * 2 Wi-Fi.
 */
public class ConnectReachability {

    private static final int CONNECTION_NONE = 0;
    private static final int CONNECTION_CELLULAR = 1;
    private static final int CONNECTION_WIFI = 2;
    private static ConnectReachability instance;
    private final ConnectivityManager connectivityManager;

    public static ConnectReachability instance() {
        return instance;
    }

    /**
     * Only the first call creates the instance. The application context is kept, not the given
     * one.
     */
    public static void createInstance(Context context) {
        if (instance == null) {
            instance = new ConnectReachability(context);
        }
    }

    private ConnectReachability(Context context) {
        // Using the application context avoids holding on to an Activity that may have been passed
        // in for the life of the process.
        this.connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Read from the active network at each call. A connected network of another kind (ethernet,
     * VPN...) counts as none.
     */
    public int getConnectionType() {
        NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
        // A network that exists but is still connecting or is disconnected counts as none.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return CONNECTION_NONE;
        }

        // Only these two types map to a value other than none; the checks run on the same
        // NetworkInfo read above.
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return CONNECTION_WIFI;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return CONNECTION_CELLULAR;
        }
        return CONNECTION_NONE;
    }
}
