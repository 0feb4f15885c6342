/*
 * Adapts an Audience Network InterstitialAd to AdNetworkInterstitial. The constructor creates the
 * SDK ad for the placement and activity and attaches ListenerAdapter, which turns SDK callbacks
 * into listener calls. load, show and destroy are passed straight to the SDK ad. Readiness is read
 * live from the SDK rather than from a stored ad. The placement acts as the tag.
 */
package com.lormeren.smartads.adnetwork.interstitial.networks;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adnetwork.AdNetworkRequestError;
import com.lormeren.smartads.adnetwork.AdNetworkRequestError.AdNetworkRequestErrorType;
import com.lormeren.smartads.adnetwork.interstitial.AdNetworkInterstitial;
import com.lormeren.smartads.adremote.model.NetworkType;

public class FANInterstitial implements AdNetworkInterstitial {

	private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());
	
	private String placement;
	/**
	 * Set when present is called and never reset, so the adapter counts as used even after another
	 * load.
	 */
	private boolean hasBeenUsed;
	private AdNetworkInterstitialListener listener;
	private int waterfallLevel;
	private InterstitialAd ad;

	public FANInterstitial(String placement, Activity activity) {
		this.logger.verbose("Creating FANInterstitial - [placement = %s]", placement);
		this.placement = placement;
		this.ad = new InterstitialAd(activity, placement);
		this.ad.setAdListener(new ListenerAdapter());
	}
	
	@Override
	public void present(Activity activity, String viewControllerName) {
		log("present");
		this.ad.show();
		hasBeenUsed = true;
	}
	
	@Override
	public void loadRequest() {
		log("loadRequest");
		this.ad.loadAd();
	}
	
	@Override
	public void destroy() {
		log("destroy");
		this.ad.destroy();
	}
	
	@Override
	public boolean isReady() {
		// The SDK is asked on every call, so this follows the SDK's own loaded state.
		return this.ad.isAdLoaded();
	}

	@Override
	public boolean hasBeenUsed() {
		return hasBeenUsed;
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
	public void setListener(AdNetworkInterstitialListener listener) {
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
	
	private class ListenerAdapter implements InterstitialAdListener {

		@Override
		public void onInterstitialDisplayed(Ad ad) {
			log("onInterstitialDisplay");
			if (listener != null) {
				listener.onAdOpened(FANInterstitial.this);
			}
		}
		
		@Override
		public void onInterstitialDismissed(Ad ad) {
			log("onInterstitialDismissed");
			if (listener != null) {
				listener.onAdClosed(FANInterstitial.this);
			}
		}
		
		@Override
		public void onError(Ad ad, AdError error) {
			logger.verbose("onError -  [placement = %s] [waterfallLevel = %s] [errorMsg = %s]", placement, waterfallLevel, error.getErrorMessage());
			if (listener != null) {
				// Every onError, whatever caused it, is reported to the listener as
				// onAdFailedToLoad.
				listener.onAdFailedToLoad(FANInterstitial.this, toAdRequestError(error));
			}
		}
		
		@Override
		public void onAdLoaded(Ad ad) {
			log("onAdLoaded");
			if (listener != null) {
				listener.onAdLoaded(FANInterstitial.this);
			}
		}
		
		@Override
		public void onAdClicked(Ad ad) {
			log("onAdClicked");
			if (listener != null) {
				// A click fires both onAdClicked and onAdLeftApplication, in that order.
				listener.onAdClicked(FANInterstitial.this);
				listener.onAdLeftApplication(FANInterstitial.this);
			}
		}
		
		@Override
		public void onLoggingImpression(Ad ad) {
			// The impression is only logged. onAdImpression is never called on the listener.
			log("onLoggingImpression");
		}
	}
	
	private AdNetworkRequestError toAdRequestError(AdError error) {
		// The SDK's no-fill code becomes NO_FILL with the label as its message. Any other error
		// becomes OTHER, with "Error msg: " followed by the SDK message.
		if (error.getErrorCode() == AdError.NO_FILL_ERROR_CODE) {
			return new AdNetworkRequestError(AdNetworkRequestErrorType.NO_FILL, AdNetworkRequestErrorType.NO_FILL.getLabel());
		} else {
			return new AdNetworkRequestError(AdNetworkRequestErrorType.OTHER, "Error msg: " + error.getErrorMessage());
		}
	}
	
	private void log(String message) {
		// The placement and waterfall level fill the two placeholders added after the message.
		this.logger.verbose(message + " - [placement = %s] [waterfallLevel = %s]", placement, waterfallLevel);
	}
}
