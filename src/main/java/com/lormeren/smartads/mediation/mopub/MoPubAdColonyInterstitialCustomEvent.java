/*
 * Acts as a MoPub interstitial custom event for AdColony. loadInterstitial checks the context,
 * listener and server extras and reports ADAPTER_CONFIGURATION_ERROR when they fail. Valid input
 * stores the listener and reads the appId and zoneId values. showInterstitial and onInvalidate
 * only log.
 */
package com.lormeren.smartads.mediation.mopub;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lormeren.appengine.log.Logger;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

/**
 * Custom event for interstitial implementation to be used on MoPub
 * for AdColony Network.
 */
public class MoPubAdColonyInterstitialCustomEvent extends CustomEventInterstitial {

    /**
     * Key names in the MoPub server extras; extrasAreValid needs this key and ZONE_ID_KEY both to
     * be present before loading goes on.
     */
    public static final String APP_ID_KEY = "appId";

    public static final String ZONE_ID_KEY = "zoneId";

    private final Handler mHandler;

    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    private CustomEventInterstitialListener mCustomEventInterstitialListener;

    /**
     * Constructor.
     */
    public MoPubAdColonyInterstitialCustomEvent() {
        logger.verbose("instance created");
        mHandler = new Handler();
    }

    @Override
    protected void loadInterstitial(
            @NonNull Context context,
            @NonNull CustomEventInterstitialListener customEventInterstitialListener,
            @Nullable Map<String, Object> localExtras,
            @NonNull Map<String, String> serverExtras) {
        logger.verbose("loadInterstitial");
        // Rejects a context that is not an Activity as well as null inputs. The failure is
        // reported only when there is a listener to receive it.
        if (context == null || !(context instanceof Activity) ||
                customEventInterstitialListener == null || serverExtras == null) {
            if (customEventInterstitialListener != null) {
                customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
            return;
        }
        mCustomEventInterstitialListener = customEventInterstitialListener;

        if (extrasAreValid(serverExtras)) {
            // The ids are read, but no AdColony request is made.
            String adZoneId = serverExtras.get(ZONE_ID_KEY);
            String appId = serverExtras.get(APP_ID_KEY);
        } else {
            customEventInterstitialListener.onInterstitialFailed(
                    MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void showInterstitial() {
        logger.verbose("showInterstitial");
    }

    @Override
    protected void onInvalidate() {
        logger.verbose("onInvalidate");
    }

    /**
     * Checks only that the keys are present, so a key mapped to null or to an empty string still
     * passes.
     */
    private boolean extrasAreValid(Map<String, String> serverExtras) {
        return serverExtras != null && serverExtras.containsKey(APP_ID_KEY) &&
                serverExtras.containsKey(ZONE_ID_KEY);
    }
}
