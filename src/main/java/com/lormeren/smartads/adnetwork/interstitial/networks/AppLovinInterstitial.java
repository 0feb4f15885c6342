/*
 * Adapts the AppLovin SDK to AdNetworkInterstitial. The constructor reads an optional zone from
 * the tag and creates a display dialog on AdManager's activity, wiring in the display and click
 * callbacks. loadRequest asks the SDK ad service for the next ad. The load callback stores that ad
 * in currentAd, which isReady checks and present renders. Each SDK callback is turned into the
 * matching listener call, and every call is skipped when no listener is set.
 */
package com.lormeren.smartads.adnetwork.interstitial.networks;

import android.app.Activity;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.adnetwork.AdNetworkRequestError;
import com.lormeren.smartads.adnetwork.AdNetworkRequestError.AdNetworkRequestErrorType;
import com.lormeren.smartads.adnetwork.interstitial.AdNetworkInterstitial;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.lormeren.smartads.helper.URLHelper;

import java.io.UnsupportedEncodingException;

public class AppLovinInterstitial implements AdNetworkInterstitial {

	private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());
	
	private String tag;
	private String zoneId;
	private boolean hasBeenUsed;
	private AdNetworkInterstitialListener listener;
	private int waterfallLevel;
	private AppLovinInterstitialAdDialog adDialog;
	/**
	 * Set only in adReceived and never cleared here. isReady therefore stays true after present,
	 * and hasBeenUsed is the flag that records the ad was shown.
	 */
	private AppLovinAd currentAd;
	
	public AppLovinInterstitial(String tag) {
		logger.verbose("Creating AppLovinInterstitial - [tag = %s]", tag);
		this.tag = tag;
		
		try {
			// The tag is parsed as a query string. zoneId stays null when decoding throws or when
			// there is no "zone" key, and loadRequest then falls back to a plain interstitial-size
			// request.
			this.zoneId = URLHelper.decodeQueryString(tag).get("zone");
		} catch (UnsupportedEncodingException e) {
			this.logger.error("Could not decode 'zone' correctly: %s", tag);
		}
		
		// The dialog is tied to the activity AdManager holds when the adapter is built, not to the
		// activity later passed to present.
		Activity activity = AdManager.instance().getActivity();
		this.adDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(activity), activity);
		this.adDialog.setAdDisplayListener(new AdDisplayListener());
		this.adDialog.setAdClickListener(new AdClickListenerAdapter());
	}
	
	@Override
	public void present(Activity activity, String viewControllerName) {
		log("present");
		// Both parameters are ignored. The stored ad is shown in the dialog created in the
		// constructor.
		this.adDialog.showAndRender(this.currentAd);
		// The adapter is flagged as used as soon as the show is requested, without waiting for
		// adDisplayed.
		this.hasBeenUsed = true;
	}
	
	@Override
	public void loadRequest() {
		log("loadRequest");
		// With a zone, the load is aimed at that zone. Without one, any ad of interstitial size is
		// requested.
		if (zoneId != null) {
			AppLovinSdk.getInstance(AdManager.instance().getActivity()).getAdService().loadNextAdForZoneId(zoneId, new AdLoadListener());
		} else {
			AppLovinSdk.getInstance(AdManager.instance().getActivity()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AdLoadListener());
		}
	}
	
	@Override
	public void destroy() {
		// Only logs. No SDK object is released here.
		log("destroy");
	}
	
	@Override
	public boolean isReady() {
		return this.currentAd != null;
	}
	
	@Override
	public boolean hasBeenUsed() {
		return this.hasBeenUsed;
	}
	
	@Override
	public String getTag() {
		return this.tag;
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
	
	private class AdLoadListener implements AppLovinAdLoadListener {

		@Override
		public void adReceived(AppLovinAd ad) {
			log("adReceived");
			// The ad is stored before the listener is notified, so isReady already returns true
			// inside onAdLoaded.
			currentAd = ad;
			if (listener != null) {
				listener.onAdLoaded(AppLovinInterstitial.this);
			}
		}

		@Override
		public void failedToReceiveAd(int errorCode) {
			logger.verbose("failedToReceiveAd - [tag = %s] [waterfallLevel = %s] [errorCode = %d]", tag, waterfallLevel, errorCode);
			if (listener != null) {
				listener.onAdFailedToLoad(AppLovinInterstitial.this, toAdRequestError(errorCode));
			}
		}
	}
	
	private class AdDisplayListener implements AppLovinAdDisplayListener {

		@Override
		public void adDisplayed(AppLovinAd ad) {
			log("adDisplayed");
			if (listener != null) {
				listener.onAdOpened(AppLovinInterstitial.this);
			}
		}

		@Override
		public void adHidden(AppLovinAd ad) {
			log("adHidden");
			if (listener != null) {
				listener.onAdClosed(AppLovinInterstitial.this);
			}
		}
	}
	
	private class AdClickListenerAdapter implements AppLovinAdClickListener {

		@Override
		public void adClicked(AppLovinAd ad) {
			log("adClicked");
			if (listener != null) {
				// A click is reported only as onAdLeftApplication. This adapter never calls
				// onAdClicked or onAdImpression.
				listener.onAdLeftApplication(AppLovinInterstitial.this);
			}
		}
		
	}
	
	/**
	 * Code 204 becomes NO_FILL, with the label as its message. Any other code becomes OTHER; for
	 * example, 500 gives the message "Error code: 500".
	 */
	private AdNetworkRequestError toAdRequestError(int errorCode) {
		if (errorCode == 204) {
			return new AdNetworkRequestError(AdNetworkRequestErrorType.NO_FILL, AdNetworkRequestErrorType.NO_FILL.getLabel());
		} else {
			return new AdNetworkRequestError(AdNetworkRequestErrorType.OTHER, "Error code: " + errorCode);
		}
	}
	
	private void log(String message) {
		// The message is joined onto the format string, and the tag and waterfall level then fill
		// its two placeholders.
		this.logger.verbose(message + " - [tag = %s] [waterfallLevel = %s]", tag, waterfallLevel);
	}

}
