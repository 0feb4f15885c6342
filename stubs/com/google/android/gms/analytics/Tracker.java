// Stand-in for Google Analytics' (Play Services) Tracker: records each call as one log line under
// "GoogleAnalytics", a sent hit with the tracker id and the screen name set on it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.i("GoogleAnalytics", "enableAdvertisingIdCollection " + trackingId + " " + enabled);
    }

    public void enableExceptionReporting(boolean enabled) {
        Log.i("GoogleAnalytics", "enableExceptionReporting " + trackingId + " " + enabled);
    }

    public void enableAutoActivityTracking(boolean enabled) {
        Log.i("GoogleAnalytics", "enableAutoActivityTracking " + trackingId + " " + enabled);
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
        Log.i("GoogleAnalytics", "setScreenName " + trackingId + " " + screenName);
    }

    public void send(Map<String, String> hit) {
        Log.i("GoogleAnalytics", "send " + trackingId + " screenName=" + screenName + " " + hit);
    }
}
