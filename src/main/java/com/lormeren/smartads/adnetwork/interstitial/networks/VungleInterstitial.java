/*
 * Runs Vungle interstitials for one placement through the static Vungle SDK API. The constructor
 * decodes the tag and needs both "appId" and "placement" entries. In the code here, appId is only
 * read and checked for null. loadRequest tries to load only when the SDK has already been
 * initialized outside this class; otherwise it reports NO_FILL right away. Load and play callbacks
 * are anonymous classes created per call that forward to the listener. present starts playback and
 * marks the wrapper as used.
 */
package com.lormeren.smartads.adnetwork.interstitial.networks;

import android.app.Activity;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adnetwork.AdNetworkRequestError;
import com.lormeren.smartads.adnetwork.interstitial.AdNetworkInterstitial;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.lormeren.smartads.helper.URLHelper;
import com.vungle.warren.AdConfig;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import java.util.Map;

public class VungleInterstitial implements AdNetworkInterstitial {

    private static int counter = 0;

    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    private String tag;
    /**
     * Read from the "placement" entry; every SDK call in this class is keyed by it.
     */
    private String placementReferenceId;
    private String appId;
    private boolean hasBeenUsed;
    private AdNetworkInterstitialListener listener;
    private int waterfallLevel;

    public VungleInterstitial(String tag) {
        logger.verbose("Creating VungleInterstitial - [tag = %s]", tag);
        this.tag = tag;
        this.hasBeenUsed = false;

        try {
            Map<String, String> params = URLHelper.decodeQueryString(tag);
            this.appId = params.get("appId");
            this.placementReferenceId = params.get("placement");

            // Either missing entry is treated as a decoding failure by throwing into the catch
            // below. Values already assigned remain set, so a tag with a placement but no appId
            // still keeps placementReferenceId.
            if (appId == null || this.placementReferenceId == null) {
                throw new RuntimeException();
            }

        } catch (Exception e) {
            logger.error("Could not decode tag correctly: %s", tag);
        }
    }

    @Override
    public void present(Activity activity, String tag) {
        log("present");
        // Plays with a default AdConfig; the callback lives only for this playback and reports
        // through the current listener.
        Vungle.playAd(this.placementReferenceId, new AdConfig(), new PlayAdCallback() {

            @Override
            public void onAdStart(String placementReferenceId) {
                logger.verbose("onAdStart - [placement = %s]", placementReferenceId);

                if (listener != null) {
                    listener.onAdOpened(VungleInterstitial.this);
                }
            }

            @Override
            public void onAdEnd(String placementReferenceId, boolean completed, boolean isCTAClicked) {
                logger.verbose("onAdEnd - [placement = %s] [wasSuccessfulView = %s] [wasCallToActionClicked = %s]", placementReferenceId,
                        completed, isCTAClicked);

                // Without a listener, neither the click nor the close is reported.
                if (listener == null) {
                    return;
                }

                // A call-to-action click is reported as leaving the application before the close,
                // so the listener sees both events in that order.
                if (isCTAClicked) {
                    listener.onAdLeftApplication(VungleInterstitial.this);
                }

                listener.onAdClosed(VungleInterstitial.this);
            }

            @Override
            public void onError(String placementReferenceId, Throwable throwable) {
                logger.verbose("onError - [placement = %s] [errorMsg = %s]", placementReferenceId, throwable.getMessage());

                if (listener != null) {
                    // A playback error is reported as a close rather than a load failure, because
                    // loading already succeeded by the time present runs.
                    listener.onAdClosed(VungleInterstitial.this);
                }
            }
        });
        // Set right after playAd returns, before any callback has fired.
        this.hasBeenUsed = true;
    }

    @Override
    public void loadRequest() {
        log("loadRequest");

        // If the SDK has not been initialized, no load is attempted and the caller gets an
        // immediate NO_FILL failure.
        if (!Vungle.isInitialized()) {
            listener.onAdFailedToLoad(this, new AdNetworkRequestError(AdNetworkRequestError.AdNetworkRequestErrorType.NO_FILL, "No Fill"));
            return;
        }

        // The result arrives later through this callback, which reads the listener at that time.
        Vungle.loadAd(this.placementReferenceId, new LoadAdCallback() {

            @Override
            public void onAdLoad(String placementReferenceId) {
                if (listener != null) {
                    listener.onAdLoaded(VungleInterstitial.this);
                }
            }

            @Override
            public void onError(String placementReferenceId, Throwable throwable) {
                // Every load error is reported as NO_FILL, whatever the throwable says.
                if (listener != null) {
                    listener.onAdFailedToLoad(VungleInterstitial.this,
                            new AdNetworkRequestError(AdNetworkRequestError.AdNetworkRequestErrorType.NO_FILL, "No Fill"));
                }
            }
        });
    }

    @Override
    public void destroy() {
        // Only logs; ads are managed by the SDK per placement, not held by this object.
        log("destroy");
    }

    @Override
    public boolean isReady() {
        // Readiness comes straight from the SDK for this placement.
        return Vungle.canPlayAd(this.placementReferenceId);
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
        return NetworkType.VUNGLE;
    }

    @Override
    public NetworkType getConcreteAdNetworkType() {
        return NetworkType.VUNGLE;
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
        logger.verbose(message + " - [placement = %s] [waterfallLevel = %s]", this.placementReferenceId, waterfallLevel);
    }
}
