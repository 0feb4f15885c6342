/*
 * Wraps one Unity Ads placement behind the AdNetworkInterstitial interface. The game id and
 * placement come from the "gameId" and "placement" entries of the map decoded from the tag.
 * Loading, availability and showing go through the shared UnityAdsRouter singleton; load and
 * present both use the activity held by AdManager. Router events return through an inner adapter
 * that forwards them to the listener. When the placement is missing, loadRequest reports an OTHER
 * failure to the listener at once, so setListener must be called first.
 */
package com.lormeren.smartads.adnetwork.interstitial.networks;

import android.app.Activity;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.adnetwork.AdNetworkRequestError;
import com.lormeren.smartads.adnetwork.interstitial.AdNetworkInterstitial;
import com.lormeren.smartads.adnetwork.manager.UnityAdsRouter;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.lormeren.smartads.helper.URLHelper;

import java.util.Map;

public class UnityAdsInterstitial implements AdNetworkInterstitial {

    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    private String tag;
    /**
     * Passed to the router with each load request; it is not checked for null here.
     */
    private String gameId;
    /**
     * Null when the "placement" entry is absent or decoding throws; loadRequest refuses to load in
     * that case.
     */
    private String placementId;
    private boolean hasBeenUsed;
    private AdNetworkInterstitialListener listener;
    private int waterfallLevel;

    public UnityAdsInterstitial(String tag) {
        logger.verbose("Creating UnityAdsInterstitial - [tag = %s]", tag);
        this.tag = tag;
        hasBeenUsed = false;

        try {
            Map<String, String> params = URLHelper.decodeQueryString(tag);
            gameId = params.get("gameId");
            // Missing keys give null rather than throwing, so a tag lacking either entry still
            // constructs.
            placementId = params.get("placement");

        } catch (Exception e) {
            // The exception is logged and swallowed; both ids stay null and the failure surfaces
            // on the first loadRequest.
            logger.error("Could not decode tag correctly: %s", tag);
        }
    }

    /**
     * Non-static inner class, so each event reads the current outer listener and reports this
     * wrapper as its source.
     */
    private class ListenerAdapter implements UnityAdsRouter.UnityAdsRouterListener {

        @Override
        public void onAdLoaded() {
            log("onAdLoaded");

            if (listener != null) {
                listener.onAdLoaded(UnityAdsInterstitial.this);
            }
        }

        @Override
        public void onAdFailedToLoad(AdNetworkRequestError e) {
            logger.verbose("onAdFailedToLoad - [instanceId = %s] [error = %s]", placementId, e.getMsg());

            if (listener != null) {
                // The router's error object is forwarded unchanged.
                listener.onAdFailedToLoad(UnityAdsInterstitial.this, e);
            }
        }

        @Override
        public void onAdOpened() {
            log("onAdOpened");

            if (listener != null) {
                listener.onAdOpened(UnityAdsInterstitial.this);
            }
        }

        @Override
        public void onAdClosed() {
            log("onAdClosed");

            if (listener != null) {
                listener.onAdClosed(UnityAdsInterstitial.this);
            }
        }

        @Override
        public void onAdLeftApplication() {
            log("onAdLeftApplication");

            if (listener != null) {
                listener.onAdLeftApplication(UnityAdsInterstitial.this);
            }
        }
    }

    @Override
    public void present(Activity activity, String tag) {
        log("present");
        // Uses AdManager's activity and the stored placement; both method arguments are ignored,
        // and hasBeenUsed is set once the call returns.
        UnityAdsRouter.instance().presentInterstitial(AdManager.instance().getActivity(), placementId);
        this.hasBeenUsed = true;
    }

    @Override
    public void loadRequest() {
        // Only the placement is required; a null gameId still goes through to the router.
        if (placementId == null) {
            logger.error("loadRequest - Cannot load request: placementId was not decoded correctly [tag = %s]", this.tag);
            listener.onAdFailedToLoad(this, new AdNetworkRequestError(AdNetworkRequestError.AdNetworkRequestErrorType.OTHER, "Could not load request"));
            return;
        }

        log("loadRequest");
        // A new adapter is created for each request, and the router reports the outcome through
        // it.
        UnityAdsRouter.instance().requestInterstitial(AdManager.instance().getActivity(), gameId, placementId, new ListenerAdapter());
    }

    @Override
    public void destroy() {
        // Only logs; this wrapper holds no SDK object of its own to release.
        log("destroy");
    }

    @Override
    public boolean isReady() {
        // Availability is decided by the router for this placement.
        return UnityAdsRouter.instance().isAdAvailable(placementId);
    }

    @Override
    public boolean hasBeenUsed() {
        return this.hasBeenUsed;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public NetworkType getDefinedAdNetworkType() {
        return NetworkType.UNITY_ADS;
    }

    @Override
    public NetworkType getConcreteAdNetworkType() {
        return NetworkType.UNITY_ADS;
    }

    @Override
    public void setListener(AdNetworkInterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public int getWaterfallLevel() {
        return this.waterfallLevel;
    }

    @Override
    public void setWaterfallLevel(int waterfallLevel) {
        this.waterfallLevel = waterfallLevel;
    }

    private void log(String message) {
        logger.verbose(message + " - [placementId = %s] [waterfallLevel = %s]", placementId, waterfallLevel);
    }
}
