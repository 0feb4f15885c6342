/*
 * Checks whether Google Play services are usable on the device and, when they are not, shows the
 * library's error dialog on the UI thread and ends the process once that dialog is dismissed. The
 * static dialog field is shared by all calls so only one dialog is up at a time.
 */
package com.lormeren.smartads.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.lormeren.appengine.log.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GooglePlayServicesHelper {

    private static final Logger logger = Logger.getLogger("SmartAds", GooglePlayServicesHelper.class.getName());
    private static Dialog googlePlayServicesUpdateDialog = null;

    public static boolean checkGooglePlayServicesAvailable(final Activity currentActivity) {
        // A null activity counts as unavailable and triggers no dialog.
        if (currentActivity == null) {
            return false;
        }

        final int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(currentActivity);
        if (result != ConnectionResult.SUCCESS) {
            logger.debug("GooglePlayServices NEEDS UPDATE!");
            // The dialog is posted to the UI thread and this method returns false at once, without
            // waiting for the user.
            currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Repeated checks while a dialog is open do not stack a second one.
                    if (googlePlayServicesUpdateDialog == null) {
                        googlePlayServicesUpdateDialog = GoogleApiAvailability.getInstance().getErrorDialog(currentActivity, result, 1);
                        googlePlayServicesUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Reset before exiting; System.exit(0) ends the whole process, so
                                // dismissing the dialog closes the app.
                                googlePlayServicesUpdateDialog = null;

                                System.runFinalization();
                                System.exit(0);
                            }
                        });
                        googlePlayServicesUpdateDialog.show();
                    }
                }
            });
            return false;
        }
        return true;
    }

}
