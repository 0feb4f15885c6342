/*
 * Static billing entry point offering remove-ads purchase and restore calls with listener
 * callbacks, service bind and unbind, activity-result forwarding and a remove-ads flag, with a
 * shared flag recording that createInstance has run.
 */
package com.lormeren.smartads.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lormeren.appengine.log.Logger;

public class BillingWrapper {

    private static final Logger logger = Logger.getLogger("SmartAds", BillingWrapper.class.getName());
    /**
     * Set by the first createInstance call and never cleared; bindService and unbindService check
     * it.
     */
    private static boolean initialized = false;

    public static void createInstance(Context context) {
        if (!initialized) {
            initialized = true;
        }
    }

    public static void bindService(Context context) {
        if (initialized) {
        }
    }

    public static void unbindService(Context context) {
        if (initialized) {
        }
    }

    public static void purchaseRemoveAds(Activity activity, IPurchaseListener listener) {
    }

    public static void restorePurchases(Activity activity, IRestorePurchasesListener listener) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void updateRemoveAdsPurchased(boolean removeAdsPurchased) {
    }

    public static boolean removeAdsPurchased() {
        return false;
    }

    public interface IPurchaseListener {
        void onPurchaseComplete();
    }

    /**
     * Restore callback with separate success and error paths, unlike the single completion method
     * of IPurchaseListener.
     */
    public interface IRestorePurchasesListener {
        void onRestore();

        void onError();
    }

}
