/*
 * Bridges an AdMob custom-event interstitial request to Unity Ads through the shared
 * UnityAdsRouter. serverParameter is decoded as a query string carrying gameId and placement. The
 * request asks the router to load that placement with a ListenerAdapter, and showInterstitial asks
 * the router to present the placement remembered from the last request. ListenerAdapter relays
 * router callbacks to the AdMob listener, reports every load failure as no fill, and records
 * AdMob-to-Unity Ads as the interstitial mediation path on load.
 */
package com.lormeren.smartads.mediation.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.adnetwork.AdNetworkRequestError;
import com.lormeren.smartads.adnetwork.interstitial.InterstitialMediationInfo;
import com.lormeren.smartads.adnetwork.manager.UnityAdsRouter;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.lormeren.smartads.helper.URLHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.Map;

/**
 * This class is used by admob mediation
 * Provide a bridge between AdMob SDK and UnityAds SDK
 */
public class AdMobUnityAdsInterstitialCustomEvent implements CustomEventInterstitial {
    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());
    private CustomEventInterstitialListener customEventListener;
    /**
     * Carries the placement from requestInterstitialAd to showInterstitial; reset at the start of
     * each request.
     */
    private String placementId;

    public AdMobUnityAdsInterstitialCustomEvent() {
        logger.verbose("instance created");
    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String serverParameter, MediationAdRequest request, Bundle customEventExtras) {
        logger.verbose("requestBannerAd - [serverParameter = %s]", serverParameter);
        this.customEventListener = customEventInterstitialListener;
        // Clearing first means a failed decode leaves no placement from an earlier request for
        // showInterstitial to present.
        this.placementId = null;

        String gameId;
        try {
            // A missing key leaves gameId or placementId null; only an exception thrown while
            // decoding fails the request here.
            Map<String, String> params = URLHelper.decodeQueryString(serverParameter);
            gameId = params.get("gameId");
            placementId = params.get("placement");
        } catch (Exception e) {
            this.logger.error("Could not decode serverParameter correctly: %s", serverParameter);
            // A decode failure is reported as an invalid request and nothing is sent to the
            // router.
            customEventInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        Activity activity = AdManager.instance().getActivity();
        // Loading goes through AdManager's activity, not the passed context.
        UnityAdsRouter.instance().requestInterstitial(activity, gameId, placementId, new ListenerAdapter());
    }

    @Override
    public void showInterstitial() {
        Activity activity = AdManager.instance().getActivity();
        // Presents whatever placementId holds, which is null when no request has been made or the
        // last decode failed.
        UnityAdsRouter.instance().presentInterstitial(activity, placementId);
    }

    @Override
    public void onDestroy() { }

    @Override
    public void onPause() { }

    @Override
    public void onResume() { }

    private class ListenerAdapter implements UnityAdsRouter.UnityAdsRouterListener {
        @Override
        public void onAdLoaded() {
            logger.verbose("onAdLoaded");
            InterstitialMediationInfo.instance().setInfo(NetworkType.ADMOB, NetworkType.UNITY_ADS);
            // Each callback checks for a listener, since none is set until requestInterstitialAd
            // runs.
            if (customEventListener != null)
                customEventListener.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(AdNetworkRequestError error) {
            // The placement id is logged under the label instanceId.
            logger.verbose("onAdFailedToLoad - [instanceId = %s] [error = %s]", placementId, error.getMsg());
            // Any router error, whatever its message, reaches AdMob as ERROR_CODE_NO_FILL.
            if (customEventListener != null)
                customEventListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }

        @Override
        public void onAdOpened() {
            logger.verbose("onAdOpened");
            if (customEventListener != null)
                customEventListener.onAdOpened();
        }

        @Override
        public void onAdClosed() {
            logger.verbose("onAdClosed");
            if (customEventListener != null)
                customEventListener.onAdClosed();
        }

        @Override
        public void onAdLeftApplication() {
            logger.verbose("onAdLeftApplication");
            if (customEventListener != null)
                customEventListener.onAdLeftApplication();
        }
    }
}
