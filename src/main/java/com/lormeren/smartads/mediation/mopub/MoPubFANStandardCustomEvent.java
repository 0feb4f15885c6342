/*
 * Serves a Facebook Audience Network banner through MoPub's custom banner contract. loadBanner
 * stores the MoPub listener, checks the placement id, chooses a height from the screen size and
 * starts one load on a new Facebook AdView with this object as its AdListener. The Facebook
 * callbacks forward load, error and click to the stored listener, and onInvalidate detaches and
 * destroys the view. Those callbacks use mBannerListener without a null check, so they depend on
 * loadBanner having set it before loadAd.
 */
package com.lormeren.smartads.mediation.mopub;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.adnetwork.standard.StandardMediationInfo;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.lormeren.smartads.helper.ScreenMetrics;
import com.mopub.common.util.Views;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class MoPubFANStandardCustomEvent extends CustomEventBanner implements AdListener {

    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    private static final String PLACEMENT_ID_KEY = "placement_id";

    private AdView mFacebookBanner;
    private CustomEventBannerListener mBannerListener;

    public MoPubFANStandardCustomEvent() {
        logger.verbose("instance created");
    }

    /*
     * CustomEventBanner implementation
     */

    @Override
    protected void loadBanner(final Context context, final CustomEventBannerListener customEventBannerListener,
                              final Map<String, Object> localExtras, final Map<String, String> serverExtras) {

        logger.verbose("loadBanner - [serverExtras = %s]", serverExtras);
        // Stored first so both configuration failures below can report through it.
        mBannerListener = customEventBannerListener;

        if (serverExtrasAreValid(serverExtras)) {
            final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
            final AdSize adSize = findBetterAdSize(AdManager.instance().getActivity());
            if (null != adSize) {
                AdSettings.setMediationService("MOPUB_5.0.0");
                mFacebookBanner = new AdView(context, placementId, adSize);
                mFacebookBanner.setAdListener(this);
                // With auto-refresh off, the view shows only what this one loadAd call fetches; a
                // new ad needs a new loadBanner.
                mFacebookBanner.disableAutoRefresh();

                mFacebookBanner.loadAd();
            } else {
                mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        } else {
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {
        logger.verbose("onInvalidate");
        if (mFacebookBanner != null) {
            // Detaching before destroy takes the view out of whatever layout holds it, so no
            // destroyed view stays attached.
            Views.removeFromParent(mFacebookBanner);
            mFacebookBanner.destroy();
            mFacebookBanner = null;
        }
    }

    private AdSize findBetterAdSize(final Activity activity) {
        // Screens of 8 inches or more get BANNER_HEIGHT_90 and smaller ones BANNER_HEIGHT_50; for
        // example a 6-inch phone gets the 50 height.
        if (ScreenMetrics.screenSizeInInches(activity) >= 8) {
            return AdSize.BANNER_HEIGHT_90;
        } else {
            return AdSize.BANNER_HEIGHT_50;
        }
    }

    /*
     * AdListener implementation
     */

    @Override
    public void onError(final Ad ad, final AdError error) {
        logger.verbose("onError - [error message = %s]", error.getErrorMessage());
        // Only NO_FILL and INTERNAL_ERROR are told apart by code; any other Facebook error reaches
        // MoPub as UNSPECIFIED.
        if (error.getErrorCode() == AdError.NO_FILL.getErrorCode()) {
            mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
        } else if (error.getErrorCode() == AdError.INTERNAL_ERROR.getErrorCode()) {
            mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
        } else {
            mBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
        }
    }

    @Override
    public void onAdLoaded(final Ad ad) {
        logger.verbose("onAdLoaded");
        // The mediation source is recorded before MoPub receives the view created in loadBanner.
        StandardMediationInfo.instance().setInfo(NetworkType.MOPUB, NetworkType.AUDIENCE_NETWORK);
        mBannerListener.onBannerLoaded(mFacebookBanner);
    }

    @Override
    public void onAdClicked(final Ad ad) {
        logger.verbose("onAdClicked");
        mBannerListener.onBannerClicked();
    }

    @Override
    public void onLoggingImpression(final Ad ad) {
        logger.verbose("onLoggingImpression");
    }

    /*
     * Private Helper Methods
     */

    private boolean serverExtrasAreValid(final Map<String, String> serverExtras) {
        // A null or empty placement id fails validation.
        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        return (placementId != null && placementId.length() > 0);
    }

}
