/*
 * Routes MoPub interstitial requests to Unity Ads through the shared UnityAdsRouter.
 * loadInterstitial reads the game and placement ids from the server extras and asks the router to
 * load, passing an inner Listener that turns router events into MoPub interstitial callbacks.
 * showInterstitial presents the stored placement, so it depends on a prior load having set
 * placementId. Both calls use the activity held by AdManager rather than the context MoPub
 * supplies.
 */
package com.lormeren.smartads.mediation.mopub;

import android.content.Context;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.adnetwork.AdNetworkRequestError;
import com.lormeren.smartads.adnetwork.interstitial.InterstitialMediationInfo;
import com.lormeren.smartads.adnetwork.manager.UnityAdsRouter;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

@SuppressWarnings("unused")
public class MoPubUnityAdsInterstitialCustomEvent extends CustomEventInterstitial {

    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    private String placementId;
    /**
     * Kept for the inner Listener, which reports every event through it.
     */
    private CustomEventInterstitialListener customEventListener;

    public MoPubUnityAdsInterstitialCustomEvent() {
        logger.verbose("instance created");
    }

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventListener, Map<String, Object> localExtras,
                                    Map<String, String> serverExtras) {
        logger.verbose("loadInterstitial - [serverExtras = %s]", serverExtras);

        this.customEventListener = customEventListener;

        final String gameId;

        // The try covers both a missing key, turned into a RuntimeException, and a null
        // serverExtras, whose get call throws; either way MoPub gets ADAPTER_CONFIGURATION_ERROR
        // and no request is made.
        try {
            gameId = serverExtras.get("gameId");
            placementId = serverExtras.get("placementId");

            if (gameId == null || placementId == null) {
                throw new RuntimeException();
            }
        } catch (final Exception e) {
            logger.error("Could not decode tag correctly: %s", serverExtras);
            customEventListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        UnityAdsRouter.instance().requestInterstitial(AdManager.instance().getActivity(), gameId, placementId, new Listener());
    }

    @Override
    protected void showInterstitial() {
        // Uses the placementId stored by the last load; before any load it is still null.
        UnityAdsRouter.instance().presentInterstitial(AdManager.instance().getActivity(), placementId);
    }

    @Override
    protected void onInvalidate() {
    }

    /**
     * Each router event maps to one MoPub callback, guarded by a null check on the stored
     * listener.
     */
    private class Listener implements UnityAdsRouter.UnityAdsRouterListener {

        @Override
        public void onAdLoaded() {
            logger.verbose("onAdLoaded");

            InterstitialMediationInfo.instance().setInfo(NetworkType.MOPUB, NetworkType.UNITY_ADS);

            if (customEventListener != null) {
                customEventListener.onInterstitialLoaded();
            }
        }

        @Override
        public void onAdFailedToLoad(final AdNetworkRequestError error) {
            logger.verbose("onAdFailedToLoad - [error message = %s]", error.getMsg());

            if (customEventListener != null) {
                // Every load failure is reported as NO_FILL, whatever the router's error says; the
                // error text is only logged.
                customEventListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
            }
        }

        @Override
        public void onAdOpened() {
            logger.verbose("onAdOpened");

            if (customEventListener != null) {
                customEventListener.onInterstitialShown();
            }
        }

        @Override
        public void onAdClosed() {
            logger.verbose("onAdClosed");

            if (customEventListener != null) {
                customEventListener.onInterstitialDismissed();
            }
        }

        @Override
        public void onAdLeftApplication() {
            logger.verbose("onAdLeftApplication");

            // Leaving the application is reported to MoPub as a click.
            if (customEventListener != null) {
                customEventListener.onInterstitialClicked();
            }
        }

    }

}
