/*
 * Acts as a static gate in front of android.util.Log: each method writes at its level only when
 * the intranet flag, read once at class load, or the flag set by forceLog is true.
 */
package com.lormeren.appengine.log;

import android.util.Log;

import com.lormeren.appengine.http.Reachability;

public final class CustomLogger {

    static boolean LOG_FORCED = false;

    public static void forceLog(final boolean shouldForce) {
        LOG_FORCED = shouldForce;
    }

    /**
     * Evaluated once when the class is initialized, so later changes in Reachability.isIntranet()
     * don't reach it.
     */
    static boolean LOG = Reachability.isIntranet();

    private static boolean shouldLog() {
        return LOG || LOG_FORCED;
    }

    public static void i(final String tag, final String message) {
        if (shouldLog()) {
            Log.i(tag, message);
        }
    }

    public static void e(final String tag, final String message) {
        if (shouldLog()) {
            Log.e(tag, message);
        }
    }

    /**
     * Only the throwable's message is appended to the text; no stack trace is passed to Log.
     */
    public static void e(final String tag, final String message, final Throwable t) {
        if (shouldLog()) {
            Log.e(tag, message + " - Throwable = " + t.getMessage());
        }
    }

    public static void d(final String tag, final String message) {
        if (shouldLog()) {
            Log.d(tag, message);
        }
    }

    public static void v(final String tag, final String message) {
        if (shouldLog()) {
            Log.v(tag, message);
        }
    }

    public static void w(final String tag, final String message) {
        if (shouldLog()) {
            Log.w(tag, message);
        }
    }
}
