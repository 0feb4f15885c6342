/*
 * Base for Google Mobile Ads banners behind AdNetworkStandard; subclasses supply
 * getDefinedAdNetworkType, which the constructor already calls for logging, so it must not depend
 * on subclass fields. The constructor builds one AdView for the object's whole life, sizes it from
 * the screen diagonal, hides it and wires a listener adapter. Each loadRequest reuses that AdView
 * with a fresh request from AdNetworkUtils. SDK callbacks flow through ListenerAdapter, which
 * clears isLoading and forwards each event to the registered listener, and pause, resume and
 * destroy pass straight to the AdView.
 */
package com.lormeren.smartads.adnetwork.standard.networks.abstracts;

import android.app.Activity;
import android.graphics.RectF;
import android.view.View;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adnetwork.AdNetworkRequestError;
import com.lormeren.smartads.adnetwork.interstitial.AdNetworkUtils;
import com.lormeren.smartads.adnetwork.standard.AdNetworkStandard;
import com.lormeren.smartads.adnetwork.standard.StandardMediationInfo;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.lormeren.smartads.helper.MediationHelper;
import com.lormeren.smartads.helper.ScreenMetrics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public abstract class GoogleAdsStandard implements AdNetworkStandard {

	private final Logger logger = Logger.getLogger("SmartAds", this.getClass().getName());
	
	private AdNetworkStandardListener listener;
	/**
	 * Created once in the constructor and reused by every load; getView returns it directly.
	 */
	private AdView ad;
	/**
	 * Fixed at construction; getSize reads it rather than measuring the view.
	 */
	private AdSize adSize;
	private String adUnitID;
	private int waterfallLevel;
	private boolean isLoading;
	private NetworkType concreteAdNetworkType;
	private boolean hasBeenShown;

	public GoogleAdsStandard(String adUnitID, Activity activity) {
		logger.verbose("Creating GoogleAdsStandard - [adUnitID = %s] [defined network = %s]", adUnitID, getDefinedAdNetworkType());
		this.adUnitID = adUnitID;
		ad = new AdView(activity);
		ad.setAdUnitId(adUnitID);
		adSize = findBetterBannerSize(activity);
		ad.setAdSize(adSize);
		// Starts GONE; no code in this class changes its visibility.
		ad.setVisibility(View.GONE);
		ad.setAdListener(new ListenerAdapter());
	}

	@Override
	public void loadRequest() {
		logger.verbose("loadRequest");
		// Stays true until one of ListenerAdapter's callbacks clears it.
		isLoading = true;
		ad.loadAd(AdNetworkUtils.createGoogleAdsAdRequestBuilder().build());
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
		ad.pause();
	}

	@Override
	public void resume() {
		ad.resume();
	}

	@Override
	public void destroy() {
		log("destroy");
		ad.destroy();
	}

	@Override
	public String getTag() {
		return adUnitID;
	}

	@Override
	public NetworkType getConcreteAdNetworkType() {
		return concreteAdNetworkType;
	}

	@Override
	public View getView() {
		return ad;
	}

	@Override
	public boolean isLoading() {
		return isLoading;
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
	
	/**
	 * Width and height come from the AdSize in dp, while left and top are the view's layout
	 * position; for BANNER at left 0, top 100 the rect is (0, 100, 320, 150).
	 */
	@Override
	public RectF getSize() {
		// The RectF spans the AdSize width and height from the view's left and top.
		return new RectF(ad.getLeft(), ad.getTop(), ad.getLeft() + adSize.getWidth(), ad.getTop() + adSize.getHeight());
	}
	
	/**
	 * Picks by screen diagonal in inches with inclusive lower bounds: 8 or more gives LEADERBOARD,
	 * from 7 up to but not including 8 gives FULL_BANNER, and anything smaller gives BANNER. For
	 * example, a 7.9-inch screen gets FULL_BANNER and a 6.9-inch one gets BANNER.
	 */
	private AdSize findBetterBannerSize(Activity activity) {
		AdSize size;
		double screenSizeInInches = ScreenMetrics.screenSizeInInches(activity);
		if (screenSizeInInches >= 8) {
			size = AdSize.LEADERBOARD;
		} else if (screenSizeInInches >= 7) {
			size = AdSize.FULL_BANNER;
		} else {
			size = AdSize.BANNER;
		}
		return size;
	}
	
	/**
	 * Maps the four named AdRequest codes; only NO_FILL becomes the NO_FILL type, using that
	 * type's own label as the message, while the rest become OTHER with fixed text.
	 */
	private AdNetworkRequestError toAdRequestError(int errorCode) {

		AdNetworkRequestError error = null;
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			error = new AdNetworkRequestError(AdNetworkRequestError.AdNetworkRequestErrorType.OTHER, "Error code internal error");
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			error = new AdNetworkRequestError(AdNetworkRequestError.AdNetworkRequestErrorType.OTHER, "Error code invalid request");
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			error = new AdNetworkRequestError(AdNetworkRequestError.AdNetworkRequestErrorType.OTHER, "Error code network error");
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			error = new AdNetworkRequestError(AdNetworkRequestError.AdNetworkRequestErrorType.NO_FILL, AdNetworkRequestError.AdNetworkRequestErrorType.NO_FILL.getLabel());
			break;
		default:
			// Any code outside these four, such as app id missing, maps to OTHER.
			error = new AdNetworkRequestError(AdNetworkRequestError.AdNetworkRequestErrorType.OTHER, String.format("Error code: %s", errorCode));
		}

		return error;
	}
	
	private void log(String message) {
		// The message is spliced into the format string, so a % in it would be read as a format
		// specifier.
		logger.verbose(message + " - [placement = %s] [defined network = %s] [waterfallLevel = %s]", 
				adUnitID, getDefinedAdNetworkType(), waterfallLevel);
	}
	
	/**
	 * Every override clears isLoading before forwarding, so any SDK event ends the loading state;
	 * events that arrive with no listener set are only logged.
	 */
	private class ListenerAdapter extends AdListener {

		@Override
		public void onAdClosed() {
			log("onAdClosed");
			isLoading = false;
			if (listener != null) {
				listener.onAdClosed(GoogleAdsStandard.this);
			}
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			logger.verbose("onAdFailedToLoad - [adUnitID = %s] [defined network = %s] [waterfallLevel = %s] [errorCode = %d]", 
					adUnitID, getDefinedAdNetworkType(), waterfallLevel, errorCode);
			
			isLoading = false;
			// The code is converted only when a listener is set.
			if (listener != null) {
				listener.onAdFailedToLoad(
						GoogleAdsStandard.this, 
						toAdRequestError(errorCode));
			}
		}

		@Override
		public void onAdLeftApplication() {
			log("onAdLeftApplication");
			isLoading = false;
			if (listener != null) {
				listener.onAdLeftApplication(GoogleAdsStandard.this);
			}
		}

		@Override
		public void onAdOpened() {
			log("onAdOpened");
			isLoading = false;
			if (listener != null) {
				listener.onAdOpened(GoogleAdsStandard.this);
			}
		}

		@Override
		public void onAdLoaded() {
			log("onAdLoaded");
			isLoading = false;
			// The concrete network is recomputed on each successful load and stays null before the
			// first one; the shared mediation info is reset before the listener is told.
			concreteAdNetworkType = MediationHelper.getStandardConcreteNetwork(getDefinedAdNetworkType());
			StandardMediationInfo.instance().reset();
			
			if (listener != null) {
				listener.onAdLoaded(GoogleAdsStandard.this);
			}
		}

		@Override
		public void onAdClicked() {
			log("onAdClicked");
			isLoading = false;
			if (listener != null) {
				listener.onAdClicked(GoogleAdsStandard.this);
			}
		}

		@Override
		public void onAdImpression() {
			log("onAdImpression");
			isLoading = false;
			if (listener != null) {
				listener.onAdImpression(GoogleAdsStandard.this);
			}
		}
	}
}
