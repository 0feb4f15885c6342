/*
 * Wraps one IronSource interstitial instance behind the AdNetworkInterstitial interface. The
 * instance id comes from the "instanceId" entry of the key-value map decoded from the tag.
 * Loading, readiness and showing all go through the shared IronSourceRouter singleton, keyed by
 * that id. Router events come back through an inner adapter that forwards each one to the
 * listener, passing this wrapper. The failed-decode path in loadRequest calls the listener
 * directly, so setListener has to come before loadRequest; present then marks the object as used.
 */
package com.lormeren.smartads.adnetwork.interstitial.networks;

import android.app.Activity;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adnetwork.AdNetworkRequestError;
import com.lormeren.smartads.adnetwork.interstitial.AdNetworkInterstitial;
import com.lormeren.smartads.adnetwork.manager.IronSourceRouter;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.lormeren.smartads.helper.URLHelper;

public class IronSourceInterstitial implements AdNetworkInterstitial {

    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    private String tag;
    /**
     * Null when the tag has no "instanceId" entry or decoding throws; loadRequest and isReady both
     * check for that before touching the router.
     */
    private String instanceId;
    /**
     * Set to true only by present and never cleared, so once shown the wrapper reports itself
     * spent.
     */
    private boolean hasBeenUsed;
    private AdNetworkInterstitialListener listener;
    /**
     * Defaults to 0 until setWaterfallLevel is called; here it only appears in log lines.
     */
    private int waterfallLevel;

    public IronSourceInterstitial(String tag) {
        logger.verbose("Creating IronSourceInterstitial - [tag = %s]", tag);
        this.tag = tag;
        this.hasBeenUsed = false;

        try {
            // A missing key gives null from the map rather than an exception, so only a decoding
            // failure reaches the catch below.
            this.instanceId = URLHelper.decodeQueryString(tag).get("instanceId");

        } catch (Exception e) {
            // The exception is logged and swallowed, so construction never fails on a bad tag;
            // instanceId simply stays null.
            logger.error("Could not decode tag correctly: %s", tag);
        }
    }

    /**
     * Non-static inner class, so each event reads the outer listener field at the moment it fires;
     * a listener set after loadRequest still receives later events.
     */
    private class ListenerAdapter implements IronSourceRouter.IronSourceRouterInterstitialListener {

        @Override
        public void onAdLoaded() {
            log("onAdLoaded");

            if (listener != null) {
                listener.onAdLoaded(IronSourceInterstitial.this);
            }
        }

        @Override
        public void onAdFailedToLoad(AdNetworkRequestError e) {
            // Uses the logger directly instead of log() so the router's error message is included.
            logger.verbose("onAdFailedToLoad - [instanceId = %s] [error = %s]", instanceId, e.getMsg());

            if (listener != null) {
                listener.onAdFailedToLoad(IronSourceInterstitial.this, e);
            }
        }

        @Override
        public void onAdOpened() {
            log("onAdOpened");

            if (listener != null) {
                listener.onAdOpened(IronSourceInterstitial.this);
            }
        }

        @Override
        public void onAdClosed() {
            log("onAdClosed");

            if (listener != null) {
                listener.onAdClosed(IronSourceInterstitial.this);
            }
        }

        @Override
        public void onAdLeftApplication() {
            log("onAdLeftApplication");

            if (listener != null) {
                listener.onAdLeftApplication(IronSourceInterstitial.this);
            }
        }
    }

    @Override
    public void present(Activity activity, String tag) {
        log("present");
        // The activity and tag arguments are ignored; the router shows by instance id, and
        // hasBeenUsed is set as soon as the call returns.
        IronSourceRouter.instance().showInterstitial(this.instanceId);
        this.hasBeenUsed = true;
    }

    @Override
    public void loadRequest() {
        if (instanceId == null) {
            logger.error("loadRequest - Cannot load request: instanceId was not decoded correctly [tag = %s]", this.tag);
            listener.onAdFailedToLoad(this, new AdNetworkRequestError(AdNetworkRequestError.AdNetworkRequestErrorType.OTHER, "Could not load request"));
            return;
        }

        log("loadRequest");
        // A fresh adapter is handed over for each request, and the router reports the result
        // through it.
        IronSourceRouter.instance().requestInterstitial(instanceId, new ListenerAdapter());
    }

    @Override
    public void destroy() {
        log("destroy");
    }

    @Override
    public boolean isReady() {
        if (instanceId == null) {
            logger.error("isReady - Cannot call method 'isReady()': instanceId was not decoded correctly [tag = %s]", this.tag);
            return false;
        }

        // Readiness is decided entirely by the router for this instance id.
        return IronSourceRouter.instance().isInterstitialReady(instanceId);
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
        return NetworkType.IRON_SOURCE;
    }

    @Override
    public NetworkType getConcreteAdNetworkType() {
        // Same as the defined type, because no mediation step here resolves a different network.
        return NetworkType.IRON_SOURCE;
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
        logger.verbose(message + " - [instanceId = %s] [waterfallLevel = %s]", instanceId, waterfallLevel);
    }
}
