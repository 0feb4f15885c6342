/*
 * Wraps a Google Mobile Ads interstitial as a MoPub interstitial custom event. loadInterstitial
 * builds an InterstitialAd for the adUnitID in the server extras and starts loading it. The inner
 * listener turns the Google callbacks into MoPub listener calls. showInterstitial shows the ad
 * only once Google reports it loaded, and onInvalidate detaches the listener. The listener and ad
 * fields are set during load and shared by show, invalidate and the callbacks.
 */
package com.lormeren.smartads.mediation.mopub;

import android.content.Context;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adnetwork.interstitial.AdNetworkUtils;
import com.lormeren.smartads.adnetwork.interstitial.InterstitialMediationInfo;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

/**
 * Custom event for interstitial implementation to be used on MoPub
 * for AdMob Network.
 */
public class MoPubAdMobInterstitialCustomEvent extends CustomEventInterstitial {

    public static final String AD_UNIT_ID_KEY = "adUnitID";

    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    private CustomEventInterstitialListener mInterstitialListener;

    private InterstitialAd mGoogleInterstitialAd;

    /**
     * Constructor
     */
    public MoPubAdMobInterstitialCustomEvent() {
        logger.verbose("instance created");
    }

    @Override
    protected void loadInterstitial(final Context context, final CustomEventInterstitialListener
            interstitialListener, Map<String, Object> localExtras, final Map<String, String> serverExtras) {
        logger.verbose("loadInterstitial - [serverExtras = %s]", serverExtras);
        // Stored before validation so both failure paths below can report through it.
        mInterstitialListener = interstitialListener;

        if (extrasAreValid(serverExtras)) {
            final String adUnitId = serverExtras.get(AD_UNIT_ID_KEY);
            mGoogleInterstitialAd = new InterstitialAd(context);
            mGoogleInterstitialAd.setAdListener(new InterstitialAdListener());
            mGoogleInterstitialAd.setAdUnitId(adUnitId);
            // The builder comes from AdNetworkUtils and is tagged with the MoPub request agent
            // before it is built.
            AdRequest googleInterstitialRequest = AdNetworkUtils.createGoogleAdsAdRequestBuilder()
                    .setRequestAgent("MoPub")
                    .build();
            // A NoClassDefFoundError, which Java raises when a class needed at runtime is missing,
            // is reported to MoPub as NETWORK_NO_FILL instead of propagating.
            try {
                mGoogleInterstitialAd.loadAd(googleInterstitialRequest);
            } catch (NoClassDefFoundError e) {
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        } else {
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode
                    .ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void showInterstitial() {
        logger.verbose("showInterstitial");
        // If the ad has not finished loading, the call only logs; nothing is shown and MoPub is
        // not notified.
        if (mGoogleInterstitialAd.isLoaded()) {
            mGoogleInterstitialAd.show();
        } else {
            logger.verbose("Tried to show a Google Play Services interstitial ad before it " +
                    "finished loading. Please try again.");
        }
    }

    @Override
    protected void onInvalidate() {
        logger.verbose("onInvalidate");
        if (mGoogleInterstitialAd != null) {
            // Clearing the listener keeps late Google callbacks from reaching the MoPub listener
            // after invalidation.
            mGoogleInterstitialAd.setAdListener(null);
        }
    }

    private boolean extrasAreValid(Map<String, String> serverExtras) {
        // Checks only that the key is present, so a null or empty ad unit id still reaches
        // setAdUnitId.
        return serverExtras.containsKey(AD_UNIT_ID_KEY);
    }

    @Deprecated
    InterstitialAd getGoogleInterstitialAd() {
        return mGoogleInterstitialAd;
    }

    /**
     * Translates Google AdListener events into the matching MoPub interstitial events, checking
     * the MoPub listener for null before each call.
     */
    private class InterstitialAdListener extends AdListener {

        @Override
        public void onAdFailedToLoad(int errorCode) {
            logger.verbose("onAdFailedToLoaded - [errorCode = %d]", errorCode);
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(getMoPubErrorCode(errorCode));
            }
        }

        @Override
        public void onAdLoaded() {
            logger.verbose("onAdLoaded");
            // Set before the MoPub callback, so the MoPub-over-AdMob pair is recorded even when no
            // MoPub listener is attached.
            InterstitialMediationInfo.instance().setInfo(
                    NetworkType.MOPUB,
                    NetworkType.ADMOB);
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialLoaded();
            }
        }

        @Override
        public void onAdOpened() {
            logger.verbose("onAdOpened");
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialShown();
            }
        }

        @Override
        public void onAdClosed() {
            logger.verbose("onAdClosed");
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialDismissed();
            }
        }

        @Override
        public void onAdLeftApplication() {
            logger.verbose("onAdLeftApplication");
            if (mInterstitialListener != null) {
                // Leaving the application is the only event that reaches MoPub as a click, while
                // onAdOpened maps to shown.
                mInterstitialListener.onInterstitialClicked();
            }
        }

        /**
         * Maps the four known Google error codes one to one. For example, ERROR_CODE_NETWORK_ERROR
         * becomes NO_CONNECTION, and any other code falls through to UNSPECIFIED.
         */
        private MoPubErrorCode getMoPubErrorCode(int errorCode) {
            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    return MoPubErrorCode.INTERNAL_ERROR;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    return MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    return MoPubErrorCode.NO_CONNECTION;
                case AdRequest.ERROR_CODE_NO_FILL:
                    return MoPubErrorCode.NO_FILL;
            }
            return MoPubErrorCode.UNSPECIFIED;
        }
    }
}
