/*
 * Reports version strings: a fixed library version and the host app's version name. The version
 * name comes from the package manager, and a failed lookup logs an error and returns null.
 */
package com.lormeren.smartads.helper;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.lormeren.appengine.log.Logger;

public class SmartAdsInformationHelper {

    // Keep equal to the version SmartAdsPlugin.getVersion() reports.
    private static final String LIB_VERSION = "4.5.3";
    private static final Logger logger = Logger.getLogger("SmartAds", SmartAdsInformationHelper.class.getName());

    public static String getLibVersion() {
        return LIB_VERSION;
    }

    /**
     * The app's version name from its package info, or null when the package cannot be read.
     */
    public static String getAppVersion(Activity activity) {
        try {
            // Flags 0 requests only the basic package info, which already holds versionName; a
            // null activity throws here instead of returning null.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logger.error("App version not found - %s", e.getMessage());
            return null;
        }
    }
}
