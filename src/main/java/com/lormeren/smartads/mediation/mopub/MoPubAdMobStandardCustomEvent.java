/*
 * Wraps a Google Mobile Ads banner as a MoPub banner custom event. loadBanner picks an AdSize from
 * the screen size of the AdManager activity, creates an AdView for the adUnitID in the server
 * extras and loads it. The inner listener passes load results and opens back to MoPub, handing
 * over the AdView itself as the banner view. onInvalidate detaches that view from its parent,
 * clears its listener and destroys it. The listener and AdView fields are set by loadBanner and
 * shared by invalidation and the callbacks.
 */
package com.lormeren.smartads.mediation.mopub;

import android.app.Activity;
import android.content.Context;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.adnetwork.interstitial.AdNetworkUtils;
import com.lormeren.smartads.adnetwork.standard.StandardMediationInfo;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.lormeren.smartads.helper.ScreenMetrics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mopub.common.util.Views;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

/**
 * Custom event for banner implementation to be used on MoPub
 * for AdMob Network.
 */
public class MoPubAdMobStandardCustomEvent extends CustomEventBanner {

    public static final String AD_UNIT_ID_KEY = "adUnitID";

    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    private CustomEventBannerListener mBannerListener;

    private AdView mGoogleAdView;

    /**
     * Constructor.
     */
    public MoPubAdMobStandardCustomEvent() {
        logger.verbose("instance created");
    }

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener bannerListener,
                              Map<String, Object> localExtras, Map<String, String> serverExtras) {
        logger.verbose("loadBanner - [serverExtras = %s]", serverExtras);
        // Stored before validation so both failure paths below can report through it.
        mBannerListener = bannerListener;

        if (extrasAreValid(serverExtras)) {
            final String adUnitId = serverExtras.get(AD_UNIT_ID_KEY);
            // The size comes from the screen of the AdManager activity, while the AdView is built
            // with the context MoPub passed in.
            AdSize adSize = findBetterBannerSize(AdManager.instance().getActivity());
            mGoogleAdView = new AdView(context);
            mGoogleAdView.setAdListener(new AdViewListener());
            mGoogleAdView.setAdUnitId(adUnitId);
            mGoogleAdView.setAdSize(adSize);

            AdRequest googleAdRequest = AdNetworkUtils.createGoogleAdsAdRequestBuilder()
                    .setRequestAgent("MoPub")
                    .build();
            // A NoClassDefFoundError from loadAd is reported as NETWORK_NO_FILL instead of
            // propagating.
            try {
                mGoogleAdView.loadAd(googleAdRequest);
            } catch (NoClassDefFoundError e) {
                mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        } else {
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {
        // The view is removed from its parent before its listener is cleared and it is destroyed.
        Views.removeFromParent(mGoogleAdView);
        if (mGoogleAdView != null) {
            mGoogleAdView.setAdListener(null);
            mGoogleAdView.destroy();
        }
    }

    private boolean extrasAreValid(Map<String, String> serverExtras) {
        // Checks only that the key is present, so a null or empty ad unit id still reaches
        // setAdUnitId.
        return serverExtras.containsKey(AD_UNIT_ID_KEY);
    }

    /**
     * Picks the first of BANNER, MEDIUM_RECTANGLE, FULL_BANNER and LEADERBOARD
     * that the given size fits in.
     *
     * @param w int The expected width in Dp.
     * @param h int The expected height in Dp.
     * @return AdSize Based on <b>w</b> and <b>h</b>, or null if none fits.
     */
    private AdSize calculateAdSize(int w, int h) {
        if (w <= AdSize.BANNER.getWidth() && h <= AdSize.BANNER.getHeight()) {
            return AdSize.BANNER;
        }
        if (w <= AdSize.MEDIUM_RECTANGLE.getWidth() && h <= AdSize.MEDIUM_RECTANGLE.getHeight()) {
            return AdSize.MEDIUM_RECTANGLE;
        }
        if (w <= AdSize.FULL_BANNER.getWidth() && h <= AdSize.FULL_BANNER.getHeight()) {
            return AdSize.FULL_BANNER;
        }
        if (w <= AdSize.LEADERBOARD.getWidth() && h <= AdSize.LEADERBOARD.getHeight()) {
            return AdSize.LEADERBOARD;
        }
        return null;
    }

    /**
     * Chooses a banner size from the screen size of the user's device.
     *
     * @return LEADERBOARD from 8 inches, FULL_BANNER from 7 inches, BANNER otherwise.
     */
    private AdSize findBetterBannerSize(Activity activity) {
        // The thresholds are inclusive. A 7.0 or 7.9 inch screen gets FULL_BANNER, 8.0 gets
        // LEADERBOARD, and a 5.5 inch screen gets BANNER.
        double inches = ScreenMetrics.screenSizeInInches(activity);
        if (inches >= 8.0) {
            return AdSize.LEADERBOARD;
        } else if (inches >= 7.0) {
            return AdSize.FULL_BANNER;
        } else {
            return AdSize.BANNER;
        }
    }

    @Deprecated
    AdView getGoogleAdView() {
        return mGoogleAdView;
    }

    /**
     * Relays Google AdView events to MoPub. Only failure, load and open reach the banner listener;
     * close only logs, and leaving the application does nothing.
     */
    private class AdViewListener extends AdListener {

        @Override
        public void onAdFailedToLoad(int errorCode) {
            logger.verbose("onAdFailedToLoad - [errorCode = %d]", errorCode);
            if (mBannerListener != null) {
                mBannerListener.onBannerFailed(getMoPubErrorCode(errorCode));
            }
        }

        @Override
        public void onAdLoaded() {
            logger.verbose("onAdLoaded");
            // Recorded before the MoPub callback, so the MoPub-over-AdMob banner pair is set even
            // when no listener is attached.
            StandardMediationInfo.instance().setInfo(NetworkType.MOPUB, NetworkType.ADMOB);
            if (mBannerListener != null) {
                // The Google AdView itself is passed to MoPub as the view to display.
                mBannerListener.onBannerLoaded(mGoogleAdView);
            }
        }

        @Override
        public void onAdOpened() {
            logger.verbose("onAdOpened");
            if (mBannerListener != null) {
                // Opening the ad is reported to MoPub as a banner click.
                mBannerListener.onBannerClicked();
            }
        }

        @Override
        public void onAdClosed() {
            logger.verbose("onAdClosed");
        }

        @Override
        public void onAdLeftApplication() {

        }

        /**
         * Uses the same four-way mapping as the interstitial adapter. ERROR_CODE_NO_FILL becomes
         * NO_FILL, ERROR_CODE_INVALID_REQUEST becomes ADAPTER_CONFIGURATION_ERROR, and unknown
         * codes become UNSPECIFIED.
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
