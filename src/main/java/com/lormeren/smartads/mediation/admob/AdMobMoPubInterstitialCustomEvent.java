/*
 * Bridges an AdMob custom-event interstitial request to a MoPub interstitial.
 * requestInterstitialAd stores the context and builds the interstitial on AdManager's activity
 * with serverParameter as the ad unit. It attaches an anonymous listener that translates MoPub
 * callbacks and error codes for AdMob, then starts loading. showInterstitial shows only while both
 * the interstitial and the stored context are set. onDestroy destroys the interstitial and clears
 * both fields, so a show after destroy does nothing. A successful load records AdMob-to-MoPub as
 * the current interstitial mediation path.
 */
package com.lormeren.smartads.mediation.admob;

import android.content.Context;
import android.os.Bundle;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.adnetwork.interstitial.InterstitialMediationInfo;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * This class is used by admob mediation
 * Provide a bridge between AdMob SDK and MoPub SDK
 */
public class AdMobMoPubInterstitialCustomEvent implements CustomEventInterstitial {
    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    private MoPubInterstitial mMoPubInterstitial;
    /**
     * Used only as a liveness marker: set by each request, cleared by onDestroy, checked before
     * showing.
     */
    private Context context;

    public AdMobMoPubInterstitialCustomEvent() {
        logger.verbose("instance created");
    }

    @Override
    public void onPause() {
        logger.verbose("onPause");
    }

    @Override
    public void onResume() {
        logger.verbose("onResume");
    }

    @Override
    public void onDestroy() {
        logger.verbose("onDestroy");

        if (mMoPubInterstitial != null)
            mMoPubInterstitial.destroy();

        // Clearing both fields makes any later showInterstitial return early.
        mMoPubInterstitial = null;
        context = null;
    }

    @Override
    public void requestInterstitialAd(Context context, final CustomEventInterstitialListener listener, final String serverParameter, MediationAdRequest request, Bundle customEventExtras) {
        logger.verbose("requestInterstitialAd - [serverParameter = %s]", serverParameter);
        this.context = context;

        // The interstitial is built on AdManager's activity, not on the passed context, and
        // serverParameter is used as the ad unit without a check.
        mMoPubInterstitial = new MoPubInterstitial(AdManager.instance().getActivity(), serverParameter);
        mMoPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                logger.verbose("onInterstitialDismissed");
                listener.onAdClosed();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                logger.verbose("onInterstitialFailed - [error code = %s]", errorCode.toString());

                // NO_FILL maps to no fill, NETWORK_TIMEOUT to network error and SERVER_ERROR to
                // invalid request. Every other MoPub code maps to internal error.
                switch(errorCode) {
                    case NO_FILL:
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                        break;
                    case NETWORK_TIMEOUT:
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                        break;
                    case SERVER_ERROR:
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                        break;
                    default:
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                }
            }

            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                logger.verbose("onInterstitialLoaded");
                InterstitialMediationInfo.instance().setInfo(NetworkType.ADMOB, NetworkType.MOPUB);

                listener.onAdLoaded();
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                logger.verbose("onInterstitialShown");
                listener.onAdOpened();
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                logger.verbose("onInterstitialClicked");
                // A MoPub click reaches AdMob only as leaving the application; onAdClicked is not
                // called here.
                listener.onAdLeftApplication();
            }
        });
        mMoPubInterstitial.load();
    }

    @Override
    public void showInterstitial() {
        logger.verbose("showInterstitial");
        // A show before any request, or after onDestroy, does nothing.
        if (mMoPubInterstitial == null)
            return;

        if (context == null)
            return;

        mMoPubInterstitial.show();
    }
}
