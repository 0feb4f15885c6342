package com.lormeren.smartads.adnetwork.standard;

import android.graphics.RectF;
import android.view.View;

import com.lormeren.smartads.adnetwork.AdNetworkRequestError;
import com.lormeren.smartads.adremote.model.NetworkType;

/**
 * Common contract for one banner-style ad from a single network. The factory builds it, and the
 * caller drives loading, lifecycle and display through it.
 */
public interface AdNetworkStandard {

    NetworkType getDefinedAdNetworkType(); // default network type, defined on panel
    NetworkType getConcreteAdNetworkType(); // real ad network type, which may vary (ex: on mediation)
    String getTag();

    void destroy();
    boolean isLoading(); // tell if loadRequest() was called and wasn't finished yet
    boolean hasBeenShown(); // tell if this ad was potentially shown on screen
    void setHasBeenShown(boolean hasBeenShown);

    void pause();
    void resume();

    void loadRequest();

    void setListener(AdNetworkStandardListener listener);
    int getWaterfallLevel();
    void setWaterfallLevel(int waterfallLevel);
    RectF getSize();
    View getView();

    /**
     * Every callback receives the ad itself, so one listener can serve several ads and tell them
     * apart by tag or waterfall level.
     */
    interface AdNetworkStandardListener {
        void onAdLoaded(AdNetworkStandard adNetwork);
        void onAdFailedToLoad(AdNetworkStandard adNetwork, AdNetworkRequestError error);
        void onAdImpression(AdNetworkStandard adNetwork);
        void onAdOpened(AdNetworkStandard adNetwork);
        void onAdClosed(AdNetworkStandard adNetwork);
        void onAdClicked(AdNetworkStandard adNetwork);
        void onAdLeftApplication(AdNetworkStandard adNetwork);
    }

}
