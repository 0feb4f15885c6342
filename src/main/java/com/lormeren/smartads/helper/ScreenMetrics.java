/*
 * Measures the screen diagonal in inches and sorts devices into phone or tablet by it. Both public
 * methods pass display metrics to one private helper, so the tablet test and the size report
 * always round the same way.
 */
package com.lormeren.smartads.helper;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenMetrics {

    /**
     * Inclusive bound: a diagonal that rounds to exactly 7.0 counts as a tablet.
     */
    private static final double TABLET_MIN_SIZE_IN_INCHES = 7.0;

    /**
     * The screen diagonal in inches, rounded to one decimal, as SmartStandard computes it. Returns
     * 0.0 for a null activity.
     */
    public static double screenSizeInInches(Activity activity) {
        if (activity == null) {
            return 0.0;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return diagonalInInches(metrics);
    }

    /**
     * "tablet" from a 7 inch diagonal up, else "phone". Reads the metrics of the context's
     * resources, so any context will do.
     */
    public static String deviceType(Context context) {
        double screenSize = diagonalInInches(context.getResources().getDisplayMetrics());
        return screenSize >= TABLET_MIN_SIZE_IN_INCHES ? "tablet" : "phone";
    }

    /**
     * xdpi and ydpi are the physical pixel densities per axis, so each quotient is a length in
     * inches.
     */
    private static double diagonalInInches(DisplayMetrics metrics) {
        // Example: 1080 by 1920 pixels at 400 dpi on both axes gives 2.7 and 4.8 inches. Their
        // squares sum to 30.33, the square root is near 5.507, and rounding gives 5.5.
        double screenInches = Math.pow(metrics.widthPixels / metrics.xdpi, 2.0)
                + Math.pow(metrics.heightPixels / metrics.ydpi, 2.0);
        screenInches = Math.sqrt(screenInches);
        // round to nearest 1 decimal
        screenInches = Math.round(screenInches * 10);
        return screenInches / 10.0;
    }
}
