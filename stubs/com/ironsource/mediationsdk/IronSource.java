// Stand-in for the IronSource SDK's IronSource class: demand-only interstitial loads answer on the main thread (load failure when the instance id contains "nofill"); show reports opened, then closed; consent is kept and logged.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Ready instance ids live in one static set that load fills and show empties. initISDemandOnly,
 * onPause and onResume are empty here, while the SDK initializes and follows the activity
 * lifecycle in them.
 */
public class IronSource {

    private static ISDemandOnlyInterstitialListener demandOnlyInterstitialListener;
    private static final Set<String> readyInstanceIds = new HashSet<>();
    private static boolean consent;

    public enum AD_UNIT {
        INTERSTITIAL
    }

    private IronSource() {
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        demandOnlyInterstitialListener = listener;
    }

    /**
     * The listener is dropped here, while the SDK registers it for mediated interstitial
     * callbacks.
     */
    public static void setInterstitialListener(InterstitialListener listener) {
    }

    public static void setConsent(boolean consent) {
        IronSource.consent = consent;
        Log.i("IronSource", "setConsent: " + consent);
    }

    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInstanceIds.contains(instanceId);
    }

    public static void loadISDemandOnlyInterstitial(final String instanceId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (instanceId != null && instanceId.contains("nofill")) {
                    readyInstanceIds.remove(instanceId);
                    demandOnlyInterstitialListener.onInterstitialAdLoadFailed(instanceId, new IronSourceError(509, "No ads to show"));
                } else {
                    readyInstanceIds.add(instanceId);
                    demandOnlyInterstitialListener.onInterstitialAdReady(instanceId);
                }
            }
        });
    }

    public static void showISDemandOnlyInterstitial(final String instanceId) {
        final boolean ready = readyInstanceIds.remove(instanceId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    demandOnlyInterstitialListener.onInterstitialAdShowFailed(instanceId, new IronSourceError(509, "No ads to show"));
                    return;
                }
                demandOnlyInterstitialListener.onInterstitialAdOpened(instanceId);
                demandOnlyInterstitialListener.onInterstitialAdShowSucceeded(instanceId);
                demandOnlyInterstitialListener.onInterstitialAdClosed(instanceId);
            }
        });
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
