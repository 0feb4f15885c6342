/*
 * Registers an IronSource interstitial listener whose callbacks are all empty. It answers the
 * contract with fixed values: no tag, not loading, not shown, level 0, and null size and view.
 * Only pause and resume reach the SDK, each passing the activity held by AdManager at the time of
 * the call. loadRequest and setListener ignore their calls, so no listener receives events from
 * this class.
 */
package com.lormeren.smartads.adnetwork.standard.networks;

import android.graphics.RectF;
import android.view.View;

import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.adnetwork.standard.AdNetworkStandard;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSourceStandard implements AdNetworkStandard {

    public IronSourceStandard() {
        // The listener is set through a static call on the IronSource class, not on an instance
        // owned by this object, and each construction makes that call again.
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() { }
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) { }
            @Override
            public void onInterstitialAdOpened() { }
            @Override
            public void onInterstitialAdClosed() { }
            @Override
            public void onInterstitialAdShowSucceeded() { }
            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) { }
            @Override
            public void onInterstitialAdClicked() { }
        });
    }

    @Override
    public NetworkType getDefinedAdNetworkType() {
        return NetworkType.IRON_SOURCE;
    }

    @Override
    public NetworkType getConcreteAdNetworkType() {
        return NetworkType.IRON_SOURCE;
    }

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void destroy() { }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean hasBeenShown() {
        return false;
    }

    @Override
    public void setHasBeenShown(boolean hasBeenShown) { }

    @Override
    public void pause() {
        // The activity is looked up from the AdManager singleton on every call rather than stored
        // in a field.
        IronSource.onPause(AdManager.instance().getActivity());
    }

    @Override
    public void resume() {
        IronSource.onResume(AdManager.instance().getActivity());
    }

    @Override
    public void loadRequest() { }

    @Override
    public void setListener(AdNetworkStandardListener listener) { }

    @Override
    public int getWaterfallLevel() {
        // Always returns 0, because setWaterfallLevel discards the value it is given.
        return 0;
    }

    @Override
    public void setWaterfallLevel(int waterfallLevel) { }

    @Override
    public RectF getSize() {
        // Callers get null for both size and view here, so any code that lays out the result must
        // check for null first.
        return null;
    }

    @Override
    public View getView() {
        return null;
    }

}
