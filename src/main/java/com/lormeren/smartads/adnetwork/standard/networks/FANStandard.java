/*
 * Wraps an Audience Network banner AdView behind the AdNetworkStandard contract. The constructor
 * hands view creation, the placement assignment and adapter attachment to runOnUiThread.
 * loadRequest, destroy, getSize and getView use adView, so they rely on that runnable having run
 * first. isLoading is set by loadRequest and cleared by either the error or the loaded callback. A
 * click reports clicked and left-application, while impressions are only logged.
 */
package com.lormeren.smartads.adnetwork.standard.networks;

import static com.lormeren.smartads.adnetwork.AdNetworkRequestError.AdNetworkRequestErrorType.NO_FILL;
import static com.lormeren.smartads.adnetwork.AdNetworkRequestError.AdNetworkRequestErrorType.OTHER;

import android.app.Activity;
import android.graphics.RectF;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adnetwork.AdNetworkRequestError;
import com.lormeren.smartads.adnetwork.standard.AdNetworkStandard;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.lormeren.smartads.helper.ScreenMetrics;

public class FANStandard implements AdNetworkStandard {
    private final Logger logger= Logger.getLogger("SmartAds", getClass().getName());

    private boolean isLoading;
    private boolean hasBeenShown;
    private String placement;
    private AdView adView;
    private AdNetworkStandardListener listener;
    private int waterfallLevel;

    public FANStandard(String placement, final Activity activity) {
        logger.verbose("Creating FANStandard - [placement = %s]", placement);

        // runOnUiThread runs the block at once when called on the UI thread and otherwise posts
        // it. Off the UI thread, adView and placement stay null until the block runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView = new AdView(activity, placement, findBetterBannerSize(activity));
                // The field is set inside the runnable, so getTag and log see null until the block
                // has run. The constructor's own log line uses the parameter instead.
                FANStandard.this.placement = placement;
                adView.setAdListener(new ListenerAdapter());
            }
        });
        
    }


    @Override
    public void loadRequest() {
        log("loadRequest");
        adView.loadAd();
        // The flag stays true until onError or onAdLoaded arrives through ListenerAdapter.
        isLoading = true;
    }

    /**
     * pause and resume do nothing for this network, so the view is not told about activity
     * lifecycle changes.
     */
    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
        log("destroy");
        adView.destroy();
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public boolean hasBeenShown() {
        return hasBeenShown;
    }

    @Override
    public void setHasBeenShown(boolean hasBeenShown) {
        this.hasBeenShown = hasBeenShown;
    }

    @Override
    public String getTag() {
        return placement;
    }

    @Override
    public NetworkType getDefinedAdNetworkType() {
        return NetworkType.AUDIENCE_NETWORK;
    }

    @Override
    public NetworkType getConcreteAdNetworkType() {
        return NetworkType.AUDIENCE_NETWORK;
    }

    @Override
    public void setListener(AdNetworkStandard.AdNetworkStandardListener listener) {
        this.listener = listener;
    }

    @Override
    public int getWaterfallLevel() {
        return waterfallLevel;
    }

    @Override
    public void setWaterfallLevel(int waterfallLevel) {
        this.waterfallLevel = waterfallLevel;
    }

    @Override
    public RectF getSize() {
        return new RectF(adView.getLeft(), adView.getTop(), adView.getRight(), adView.getBottom());
    }

    @Override
    public View getView() {
        return adView;
    }

    private AdSize findBetterBannerSize(Activity activity) {
        // Uses the same 8.0-inch threshold as the AppLovin wrapper. A 9-inch screen gets the
        // 90-high banner, and a 5-inch screen gets the 50-high one.
        if (ScreenMetrics.screenSizeInInches(activity) >= 8.0) {
            return AdSize.BANNER_HEIGHT_90;
        }
        return AdSize.BANNER_HEIGHT_50;
    }

    private void log(String msg) {
        logger.verbose(msg + " - [placement = %s] [waterfallLevel = %s]", placement, waterfallLevel);
    }

    private AdNetworkRequestError toAdRequestError(AdError error) {
        // Only the SDK's no-fill code maps to NO_FILL. Every other error keeps the SDK message in
        // the text, for example "Error msg: " followed by that message.
        if (error.getErrorCode() == AdError.NO_FILL_ERROR_CODE) {
            return new AdNetworkRequestError(NO_FILL, NO_FILL.getLabel());
        }  else {
            return new AdNetworkRequestError(OTHER, "Error msg: " + error.getErrorMessage());
        }
    }

    private class ListenerAdapter implements AdListener {
        @Override
        public void onError(Ad ad, AdError error) {
            logger.verbose("onError - [placement = %s] [waterfallLevel = %s] [error message = %s]", placement, waterfallLevel, error.getErrorMessage());
            // Clears the loading flag before the listener is told, the same way onAdLoaded does.
            isLoading = false;
            if (listener != null) {
                listener.onAdFailedToLoad(FANStandard.this, toAdRequestError(error));
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            log("onAdLoaded");
            isLoading = false;
            if (listener != null) {
                listener.onAdLoaded(FANStandard.this);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            log("onAdClicked");
            if (listener != null) {
                // The click is reported as clicked and then left application. onAdOpened is not
                // sent.
                listener.onAdClicked(FANStandard.this);
                listener.onAdLeftApplication(FANStandard.this);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Impressions are only logged, and listener.onAdImpression is not called.
            log("onLoggingImpression");
        }
    }
}
