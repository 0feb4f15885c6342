/*
 * Gives epoch time truncated to whole seconds, so 1999 ms becomes 1.
 */
package com.lormeren.appengine.utils;

public class DateUtils {

    /**
     * @return the current time in whole seconds since the epoch.
     */
    public static Long getTimeInSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
