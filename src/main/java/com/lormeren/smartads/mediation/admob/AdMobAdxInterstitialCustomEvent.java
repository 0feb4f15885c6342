/*
 * Adapts a Google Mobile Ads interstitial to the mediation custom-event interface: each request
 * builds a fresh interstitial for the ad unit given as server parameter, loads it, and relays its
 * callbacks to the mediation listener. On load it records in the interstitial mediation singleton
 * that the ad came through ADMOB and ADX, so later lookups can resolve the concrete network.
 * Showing, and reloading on resume, act on the interstitial built by the last request.
 */
package com.lormeren.smartads.mediation.admob;

import android.content.Context;
import android.os.Bundle;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adnetwork.interstitial.AdNetworkUtils;
import com.lormeren.smartads.adnetwork.interstitial.InterstitialMediationInfo;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class AdMobAdxInterstitialCustomEvent implements CustomEventInterstitial {

    /**
     * Replaced on each request; every callback of the ad listener reports to whichever listener
     * was set last.
     */
    private CustomEventInterstitialListener listener;
    private InterstitialAd interstitialAd;
    private AdListener adListener;
    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    public AdMobAdxInterstitialCustomEvent() {
        logger.verbose("instance created");
    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener,
                                      String serverParameter, MediationAdRequest mediationAdRequest, Bundle bundle) {

        logger.verbose("requestInterstitialAd - [serverParameter = %s]", serverParameter);

        this.listener = customEventInterstitialListener;
        // Each request replaces the stored interstitial, so only the latest request's ad can be
        // shown or reloaded.
        this.interstitialAd = new InterstitialAd(context);

        adListener = createAdListener();

        interstitialAd.setAdUnitId(serverParameter);
        interstitialAd.setAdListener(adListener);
        load();
    }

    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdOpened() {
                logger.verbose("onAdOpened");
                super.onAdOpened();
                listener.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                logger.verbose("onAdLeftApplication");
                super.onAdLeftApplication();
                listener.onAdLeftApplication();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                logger.verbose("onAdFailedToLoad - [errorCode = %d]", errorCode);
                super.onAdFailedToLoad(errorCode);
                listener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                logger.verbose("onAdLoaded");
                super.onAdLoaded();
                // Recorded before notifying the listener, so code reacting to the load already
                // sees ADMOB and ADX in the mediation record.
                InterstitialMediationInfo.instance().setInfo(NetworkType.ADMOB, NetworkType.ADX);
                listener.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                logger.verbose("onAdClosed");
                super.onAdClosed();
                listener.onAdClosed();
            }
        };
    }

    private void load() {
        // Every load, first or on resume, uses a request from the shared builder.
        interstitialAd.loadAd(AdNetworkUtils.createGoogleAdsAdRequestBuilder().build());
    }

    /**
     * Shows the ad when it is loaded. Otherwise it reports a load failure with ERROR_CODE_INTERNAL_ERROR (0).
     */
    @Override
    public void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            logger.verbose("showInterstitial()");
        } else {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            logger.verbose("onAdFailedToLoad(0)");
        }
    }

    /**
     * Only logs; the interstitial is left as is, and onPause does the same.
     */
    @Override
    public void onDestroy() {
        logger.verbose("onDestroy");
    }

    @Override
    public void onPause() {
        logger.verbose("onPause");
    }

    @Override
    public void onResume() {
        // A resume with an ad that is not loaded, such as after a failed load or while one is
        // still in flight, starts another load; before any request the null check skips it.
        if (this.interstitialAd != null && !this.interstitialAd.isLoaded()) {
            load();
        }
        logger.verbose("onResume");
    }
}
