/*
 * Wraps an AppLovin banner view so it can be driven through the AdNetworkStandard contract. The
 * constructor reads a zone from the tag and builds the view at a size picked from the physical
 * screen size. It then attaches three adapters that turn SDK callbacks into listener calls.
 * loadRequest raises isLoading, and the load adapter lowers it again on success or failure before
 * notifying the listener. Display events are only logged, while a click sends three listener
 * events in a fixed order.
 */
package com.lormeren.smartads.adnetwork.standard.networks;

import static com.lormeren.smartads.adnetwork.AdNetworkRequestError.AdNetworkRequestErrorType.NO_FILL;
import static com.lormeren.smartads.adnetwork.AdNetworkRequestError.AdNetworkRequestErrorType.OTHER;

import android.app.Activity;
import android.graphics.RectF;
import android.view.View;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adnetwork.AdNetworkRequestError;
import com.lormeren.smartads.adnetwork.standard.AdNetworkStandard;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.lormeren.smartads.helper.ScreenMetrics;
import com.lormeren.smartads.helper.URLHelper;

import java.io.UnsupportedEncodingException;

public class AppLovinStandard implements AdNetworkStandard {
    private final Logger logger= Logger.getLogger("SmartAds", getClass().getName());

    private String tag;
    private AdNetworkStandardListener listener;
    private boolean isLoading;
    private boolean hasBeenShown;
    private int waterfallLevel;
    private AppLovinAdView adView;
    private String zoneId;

    public AppLovinStandard(String tag, Activity activity) {
        logger.verbose("Creating AppLovinStandard - [tag = %s]", tag);

        this.tag = tag;
        // The tag is decoded as a query string and the value under the key "zone" is taken. If
        // decoding throws, the error is logged and zoneId stays null, so the view is still built,
        // without a zone.
        try { zoneId = URLHelper.decodeQueryString(tag).get("zone"); }
        catch (UnsupportedEncodingException e) { logger.error("Could not decode 'zone' correctly: %s", tag); }
    	// With no zone, the constructor that takes only size and activity is used, so a tag
    	// without a "zone" key still gives a working view.
    	if (zoneId != null) { adView = new AppLovinAdView(findBetterAdSize(activity), zoneId, activity); }
    	else { adView = new AppLovinAdView(findBetterAdSize(activity), activity); }
        adView.setAdLoadListener(new AdLoadListenerAdapter());
        adView.setAdDisplayListener(new AdDisplayListenerAdapter());
        adView.setAdClickListener(new AdClickListenerAdapter());

        isLoading = false;
    }

    @Override
    public void loadRequest() {
        log("loadRequest");
        // The flag is raised before loadNextAd. If a load callback arrives during that call, it
        // clears the flag and the flag is not set back to true afterwards.
        isLoading = true;
        adView.loadNextAd();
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
    public void pause() {
        adView.pause();
    }

    @Override
    public void resume() {
        adView.resume();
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
    public String getTag() {
        return tag;
    }

    @Override
    public NetworkType getDefinedAdNetworkType() {
        return NetworkType.APPLOVIN;
    }

    @Override
    public NetworkType getConcreteAdNetworkType() {
        return NetworkType.APPLOVIN;
    }

    @Override
    public void setListener(AdNetworkStandardListener listener) {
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
        // Uses the view's layout bounds, so the rectangle is all zeros until the view has been
        // laid out.
        return new RectF(adView.getLeft(), adView.getTop(), adView.getRight(), adView.getBottom());
    }

    @Override
    public View getView() {
        return adView;
    }

    private AppLovinAdSize findBetterAdSize(Activity activity) {
        // Screens of 8.0 inches or more get LEADER. For example, a 10-inch tablet gets LEADER and
        // a 6-inch phone gets BANNER. A screen of exactly 8.0 counts as large.
        if (ScreenMetrics.screenSizeInInches(activity) >= 8.0) {
            return AppLovinAdSize.LEADER;
    	}
        return AppLovinAdSize.BANNER;
    }

    private AdNetworkRequestError toAdRequestError(int errorCode) {
    	// Only code 204 is reported as NO_FILL. Any other code, for example -1, becomes OTHER with
    	// the text "Error code: -1".
    	if (errorCode == 204) {
    		return new AdNetworkRequestError(NO_FILL, NO_FILL.getLabel());
    	}
    	return new AdNetworkRequestError(OTHER, "Error code: " + errorCode);
	}

    private void log(String msg) {
        logger.verbose(msg + " - [tag = %s] [waterfallLevel = %s]", tag, waterfallLevel);
    }

    private class AdLoadListenerAdapter implements AppLovinAdLoadListener {
		@Override
		public void adReceived(AppLovinAd ad) {
			log("adReceived");
            // isLoading is cleared before the listener runs, so a listener that checks isLoading()
            // inside onAdLoaded already sees false.
            isLoading = false;
            if (listener != null) {
                listener.onAdLoaded(AppLovinStandard.this);
            }
		}

		@Override
		public void failedToReceiveAd(int errorCode) {
			logger.verbose("failedToReceivedAd - [errorCode = %s]", errorCode);
            isLoading = false;
            if (listener != null) {
                listener.onAdFailedToLoad(AppLovinStandard.this, toAdRequestError(errorCode));
            }
		}
    }

    /**
     * Display callbacks only log. onAdImpression is never sent from this class, and hasBeenShown
     * changes only through its setter.
     */
    private class AdDisplayListenerAdapter implements AppLovinAdDisplayListener {
		@Override
		public void adDisplayed(AppLovinAd ad) {
			log("adDisplayed");
		}

		@Override
		public void adHidden(AppLovinAd ad) {
			log("adHidden");
		}

    }

    private class AdClickListenerAdapter implements AppLovinAdClickListener {
		@Override
		public void adClicked(AppLovinAd ad) {
			log("adClicked");
            // A single click is reported as clicked, then opened, then left application, in that
            // order.
            if (listener != null) {
                listener.onAdClicked(AppLovinStandard.this);
                listener.onAdOpened(AppLovinStandard.this);
                listener.onAdLeftApplication(AppLovinStandard.this);
            }
		}
    }

}
