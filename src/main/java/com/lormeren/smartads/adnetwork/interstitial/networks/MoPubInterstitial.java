/*
 * Wraps a MoPub SDK interstitial for one ad unit id. loadRequest builds a new SDK ad bound to the
 * AdManager's activity, attaches an adapter and starts loading. The adapter translates SDK
 * callbacks into AdNetworkInterstitialListener events. Because MoPub can mediate other networks, a
 * successful load resolves the network that actually filled through MediationHelper and resets the
 * shared InterstitialMediationInfo state. present calls show on the ad that loadRequest created,
 * so loadRequest must run first. The SDK ad is destroyed on load failure, on dismissal and in
 * destroy.
 */
package com.lormeren.smartads.adnetwork.interstitial.networks;

import android.app.Activity;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.adnetwork.AdNetworkRequestError;
import com.lormeren.smartads.adnetwork.interstitial.AdNetworkInterstitial;
import com.lormeren.smartads.adnetwork.interstitial.InterstitialMediationInfo;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.lormeren.smartads.helper.MediationHelper;
import com.mopub.mobileads.MoPubErrorCode;

public class MoPubInterstitial implements AdNetworkInterstitial {

    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    private boolean hasBeenUsed;
    private String adUnitID;
    private AdNetworkInterstitialListener listener;
    /**
     * Null until loadRequest runs; each loadRequest replaces it with a new SDK object.
     */
    private com.mopub.mobileads.MoPubInterstitial ad;
    private int waterfallLevel;
    /**
     * Null until the first successful load, so getConcreteAdNetworkType returns null before then.
     */
    private NetworkType concreteAdNetworkType;

    public MoPubInterstitial(String adUnitID) {
        logger.verbose("Creating MoPubInterstitial - [adUnitID = %s]", adUnitID);
        this.adUnitID = adUnitID;
        this.hasBeenUsed = false;
    }

    private class ListenerAdapter implements com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener {

        @Override
        public void onInterstitialLoaded(com.mopub.mobileads.MoPubInterstitial interstitial) {
            log("onInterstitialLoaded");
            // Resolves the network behind this fill from the defined type MOPUB, then resets the
            // shared mediation info before the listener learns of the load.
            concreteAdNetworkType = MediationHelper.getInterstitialConcreteNetwork(getDefinedAdNetworkType());
            InterstitialMediationInfo.instance().reset();

            if (listener != null) {
                listener.onAdLoaded(MoPubInterstitial.this);
            }
        }

        @Override
        public void onInterstitialFailed(com.mopub.mobileads.MoPubInterstitial interstitial, MoPubErrorCode code) {
            logger.verbose("onInterstitialFailed - [adUnitID = %s] [waterfallLevel = %s] [errorMsg = %s]", adUnitID, waterfallLevel,
                    code.toString());

            // The failed SDK ad is destroyed before the listener runs; trying again needs another
            // loadRequest, which builds a fresh ad.
            ad.destroy();

            if (listener != null) {
                listener.onAdFailedToLoad(MoPubInterstitial.this, toAdRequestError(code));
            }
        }

        @Override
        public void onInterstitialShown(com.mopub.mobileads.MoPubInterstitial interstitial) {
            log("onInterstitialShown");

            if (listener != null) {
                listener.onAdOpened(MoPubInterstitial.this);
            }
        }

        @Override
        public void onInterstitialClicked(com.mopub.mobileads.MoPubInterstitial interstitial) {
            log("onInterstitialClicked");

            if (listener != null) {
                // A click is reported as leaving the application, because the listener interface
                // has no separate click event.
                listener.onAdLeftApplication(MoPubInterstitial.this);
            }
        }

        @Override
        public void onInterstitialDismissed(com.mopub.mobileads.MoPubInterstitial interstitial) {
            log("onInterstitialDismissed");
            logger.verbose("calling moPubInterstitial.destroy()");
            // Dismissal destroys the SDK ad, so a loaded ad is shown at most once; showing again
            // needs a new loadRequest.
            ad.destroy();

            if (listener != null) {
                listener.onAdClosed(MoPubInterstitial.this);
            }
        }
    }

    @Override
    public void present(Activity activity, String tag) {
        log("present");
        // Relies on ad having been created by loadRequest; the activity and tag arguments are not
        // used.
        this.ad.show();
        this.hasBeenUsed = true;
    }

    @Override
    public void loadRequest() {
        log("loadRequest");
        // The SDK ad is bound to the AdManager's current activity at load time, not to the
        // activity later passed to present.
        this.ad = new com.mopub.mobileads.MoPubInterstitial(AdManager.instance().getActivity(), this.adUnitID);
        ad.setInterstitialAdListener(new ListenerAdapter());
        ad.load();
    }

    @Override
    public void destroy() {
        log("destroy");
        // Guards the case where destroy is called before any load.
        if (ad != null) {
            ad.destroy();
        }
    }

    @Override
    public boolean isReady() {
        // Before any loadRequest there is nothing to show, so the answer is false.
        if (ad == null) {
            return false;
        }

        return this.ad.isReady();
    }

    @Override
    public boolean hasBeenUsed() {
        return this.hasBeenUsed;
    }

    @Override
    public String getTag() {
        // For MoPub the tag is the ad unit id itself, not an encoded query string.
        return this.adUnitID;
    }

    @Override
    public NetworkType getDefinedAdNetworkType() {
        return NetworkType.MOPUB;
    }

    @Override
    public NetworkType getConcreteAdNetworkType() {
        return concreteAdNetworkType;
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

    private AdNetworkRequestError toAdRequestError(MoPubErrorCode code) {
        // NO_FILL maps to the NO_FILL type with the message "No Fill"; any other code maps to
        // OTHER with the code's toString text as the message.
        if (code == MoPubErrorCode.NO_FILL) {
            return new AdNetworkRequestError(AdNetworkRequestError.AdNetworkRequestErrorType.NO_FILL, "No Fill");

        } else {
            return new AdNetworkRequestError(AdNetworkRequestError.AdNetworkRequestErrorType.OTHER, code.toString());
        }
    }

    private void log(String message) {
        // Appends the ad unit id and waterfall level to every message so log lines from different
        // waterfall entries can be told apart.
        logger.verbose(message + " - [placement = %s] [waterfallLevel = %s]", adUnitID, waterfallLevel);
    }
}
