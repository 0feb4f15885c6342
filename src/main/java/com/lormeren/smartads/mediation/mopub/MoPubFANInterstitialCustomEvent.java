/*
 * Wraps a Facebook Audience Network interstitial as a MoPub custom interstitial. loadInterstitial
 * validates the placement id and starts a Facebook load with this object as listener; the Facebook
 * callbacks then drive the stored MoPub listener. An expiry task posted on a Handler is armed when
 * an ad loads and cancelled on display, show, error or invalidation; if it fires it reports
 * EXPIRED and tears the ad down. onInvalidate destroys the Facebook ad and drops the listener,
 * after which the null-checked callbacks no longer reach MoPub.
 */
package com.lormeren.smartads.mediation.mopub;

import android.content.Context;
import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adnetwork.interstitial.InterstitialMediationInfo;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class MoPubFANInterstitialCustomEvent extends CustomEventInterstitial implements InterstitialAdListener {

    // Instance Variables
    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    // Facebook's interstitial ads must be loaded and shown within 60 mins of loading.
    // After that, they expire and can't be shown.
    private static final int ONE_HOURS_MILLIS = 1000 * 60 * 60;

    private static final String PLACEMENT_ID_KEY = "placement_id";

    private InterstitialAd mFacebookInterstitial;
    private CustomEventInterstitialListener mInterstitialListener;

    /**
     * Created in the constructor with no Looper argument, so it posts to the looper of the thread
     * that builds the adapter; the expiry task runs there.
     */
    private Handler mHandler;
    private Runnable mAdExpiration;

    public MoPubFANInterstitialCustomEvent() {
        logger.verbose("instance created");
        mHandler = new Handler();
        // Fires only while the listener is still set; it reports EXPIRED first and then
        // invalidates, which clears the listener so a later run reports nothing.
        mAdExpiration = new Runnable() {

            @Override
            public void run() {
                if (mInterstitialListener != null) {
                    logger.verbose("Expiring unused Facebook Interstitial ad due to Facebook's 60-minute expiration policy.");
                    mInterstitialListener.onInterstitialFailed(MoPubErrorCode.EXPIRED);
                    onInvalidate();
                }
            }

        };
    }

    /*
     * Abstract Methods from CustomEventInterstitial
     */

    @Override
    protected void loadInterstitial(final Context context, final CustomEventInterstitialListener customEventInterstitialListener,
                                    final Map<String, Object> localExtras, final Map<String, String> serverExtras) {

        logger.verbose("loadInterstitial - [serverExtras = %s]", serverExtras);
        // Stored before validation so a bad configuration can still be reported through it.
        mInterstitialListener = customEventInterstitialListener;

        if (extrasAreValid(serverExtras)) {
            final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
            AdSettings.setMediationService("MOPUB_5.0.0");
            mFacebookInterstitial = new InterstitialAd(context, placementId);
            mFacebookInterstitial.setAdListener(this);
            mFacebookInterstitial.loadAd();
        } else {
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    @Override
    protected void showInterstitial() {
        logger.verbose("showInterstitial");

        // Shows only a loaded ad, then cancels the expiry so a shown ad is not later reported as
        // expired.
        if (mFacebookInterstitial != null && mFacebookInterstitial.isAdLoaded()) {
            mFacebookInterstitial.show();
            cancelExpirationTimer();
        } else {
            logger.verbose("Tried to show a Facebook interstitial ad when it's not ready. Please try again.");
            if (mInterstitialListener != null) {
                // A show before the ad is ready is routed through onError with INTERNAL_ERROR,
                // which reaches MoPub as NETWORK_INVALID_STATE.
                onError(mFacebookInterstitial, AdError.INTERNAL_ERROR);
            } else {
                logger.verbose("Interstitial listener not instantiated. Please load interstitial again.");
            }
        }
    }

    @Override
    protected void onInvalidate() {
        logger.verbose("onInvalidate");
        cancelExpirationTimer();
        // The listener is cleared only together with an existing Facebook ad; with no ad, only the
        // timer is cancelled.
        if (mFacebookInterstitial != null) {
            mFacebookInterstitial.destroy();
            mFacebookInterstitial = null;
            mInterstitialListener = null;
        }
    }

    /*
     * Interstitial Listener Interface Methods
     */

    @Override
    public void onAdLoaded(final Ad ad) {
        logger.verbose("onAdLoaded");
        InterstitialMediationInfo.instance().setInfo(NetworkType.MOPUB, NetworkType.AUDIENCE_NETWORK);

        // Cancelling first keeps at most one expiry pending if the ad loads again; the new
        // one-hour window starts after MoPub has been told.
        cancelExpirationTimer();
        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialLoaded();
        }

        mHandler.postDelayed(mAdExpiration, ONE_HOURS_MILLIS);
    }

    @Override
    public void onAdClicked(final Ad ad) {
        logger.verbose("onAdClicked");

        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialClicked();
        }
    }

    @Override
    public void onLoggingImpression(final Ad ad) {
        logger.verbose("onLoggingImpression");
    }

    @Override
    public void onInterstitialDisplayed(final Ad ad) {
        logger.verbose("onInterstitialDisplayed");

        cancelExpirationTimer();

        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialShown();
        }
    }

    @Override
    public void onInterstitialDismissed(final Ad ad) {
        logger.verbose("onInterstitialDismissed");

        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialDismissed();
        }
    }

    @Override
    public void onError(final Ad ad, final AdError error) {
        logger.verbose("onError - [error message = %s]", error.getErrorMessage());

        // Any error ends the expiry window.
        cancelExpirationTimer();

        if (mInterstitialListener != null) {
            // Facebook errors are compared by code: NO_FILL and INTERNAL_ERROR get their own MoPub
            // codes and all others become UNSPECIFIED.
            if (error.getErrorCode() == AdError.NO_FILL.getErrorCode()) {
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
            } else if (error.getErrorCode() == AdError.INTERNAL_ERROR.getErrorCode()) {
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
            } else {
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
            }
        }
    }

    /*
     * Private Helper Methods
     */

    private boolean extrasAreValid(final Map<String, String> serverExtras) {
        // Valid means a non-null, non-empty placement id; an empty string fails like a missing
        // key.
        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        return (placementId != null && placementId.length() > 0);
    }

    private void cancelExpirationTimer() {
        mHandler.removeCallbacks(mAdExpiration);
    }

}
