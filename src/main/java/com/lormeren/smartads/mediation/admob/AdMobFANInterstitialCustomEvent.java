/*
 * Bridges an AdMob custom-event interstitial request to an Audience Network interstitial.
 * requestInterstitialAd checks the placement string, builds the interstitial, applies the
 * child-directed flag and starts loading. The inner InterstitialListener then passes each Audience
 * Network callback to the AdMob listener stored during the request. A successful load records
 * AdMob-to-Audience-Network as the current interstitial mediation path in a shared singleton.
 * showInterstitial and onDestroy act on the interstitial built by the request, so a request that
 * passed the placement check must come first.
 */
package com.lormeren.smartads.mediation.admob;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adnetwork.interstitial.InterstitialMediationInfo;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class AdMobFANInterstitialCustomEvent implements CustomEventInterstitial {
    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    private CustomEventInterstitialListener mInterstitialListener;
    private InterstitialAd mInterstitialAd;

	public AdMobFANInterstitialCustomEvent() {
        this.logger.verbose("instance created");
	}
	
	@Override
	public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener,
			String serverParameter, MediationAdRequest request, Bundle customEventExtras) {
		this.logger.verbose("requestInterstitialAd - [serverParameter = %s]", serverParameter);
		// The listener is stored before validation so the failure branch below and every later
		// callback can reach it.
		this.mInterstitialListener = customEventInterstitialListener;
		
		// serverParameter carries the Audience Network placement id; when it is null or empty no
		// interstitial is built and AdMob is told the request was invalid.
		if (TextUtils.isEmpty(serverParameter)) {
			this.logger.error("Failed to request ad, placement is null or empty.");
			this.mInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			return;
		}

		this.mInterstitialAd = new InterstitialAd(context, serverParameter);
		this.mInterstitialAd.setAdListener(new InterstitialListener());
		// The child-directed flag is written to the global AdSettings before loadAd starts the
		// load.
		this.buildAdRequest(request);
		this.mInterstitialAd.loadAd();
	}

	@Override
	public void showInterstitial() {
		this.logger.verbose("showInterstitial");
		// A call before onAdLoaded, or after a failed load, shows nothing.
		if (this.mInterstitialAd.isAdLoaded()) {
			this.mInterstitialAd.show();	
		}
	}

	@Override
	public void onDestroy() {
		this.logger.verbose("onDestroy");
		// A request that failed the placement check never creates an interstitial, so there may be
		// nothing to destroy.
		if (this.mInterstitialAd != null) {
			this.mInterstitialAd.destroy();	
		}
	}

	@Override
	public void onPause() {
		this.logger.verbose("onPause");
	}

	@Override
	public void onResume() {
		this.logger.verbose("onResume");
	}
	
	private class InterstitialListener implements InterstitialAdListener {
		public void onAdLoaded(Ad ad) {
			logger.verbose("onAdLoaded");
			InterstitialMediationInfo.instance().setInfo(NetworkType.ADMOB, NetworkType.AUDIENCE_NETWORK);
			mInterstitialListener.onAdLoaded();
		}
		
		public void onAdClicked(Ad ad) {
			logger.verbose("onAdClicked");
			mInterstitialListener.onAdClicked();
			// Each click is reported to AdMob as a click followed by leaving the application.
			mInterstitialListener.onAdLeftApplication();
		}
		
		public void onInterstitialDisplayed(Ad ad) {
			logger.verbose("onInterstitialDisplayed");
			mInterstitialListener.onAdOpened();
		}
		
		public void onError(Ad ad, AdError error) {
			String message = error.getErrorMessage();
			
			if (!TextUtils.isEmpty(message)) {
				logger.verbose("onError - [error message = %s]", message);
			} else {
				logger.verbose("onError");
			}
			
			// Every Audience Network error, whatever its message, reaches AdMob as a load failure
			// with a converted code.
			mInterstitialListener.onAdFailedToLoad(convertErrorCode(error));
		}
		
		public void onInterstitialDismissed(Ad ad) {
			logger.verbose("onInterstitialDismissed");
			mInterstitialListener.onAdClosed();
		}

		@Override
		public void onLoggingImpression(Ad ad) {
			// do nothing
		}
	}
	
	/**
	 * Maps Audience Network error codes onto AdMob request codes: network and server errors become
	 * ERROR_CODE_NETWORK_ERROR, no fill becomes ERROR_CODE_NO_FILL, and loading too frequently
	 * becomes ERROR_CODE_INVALID_REQUEST. A null error, or any other code, falls back to
	 * ERROR_CODE_INTERNAL_ERROR.
	 */
	private int convertErrorCode(AdError error) {
		if (error == null) {
			return AdRequest.ERROR_CODE_INTERNAL_ERROR;
		}
		
		int code = AdRequest.ERROR_CODE_INTERNAL_ERROR;
		
		switch (error.getErrorCode()) {
			case AdError.NETWORK_ERROR_CODE:
			case AdError.SERVER_ERROR_CODE:
				code = AdRequest.ERROR_CODE_NETWORK_ERROR;
				break;
			case AdError.NO_FILL_ERROR_CODE:
				code = AdRequest.ERROR_CODE_NO_FILL;
				break;
			case AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE:
				code = AdRequest.ERROR_CODE_INVALID_REQUEST;
				break;
		}
		
		return code;
	}
	
	private void buildAdRequest(MediationAdRequest request) {
		if (request != null) {
			// taggedForChildDirectedTreatment returns a tri-state int; only 1 turns the flag on,
			// so both 0 and the unspecified value set it to false.
			AdSettings.setIsChildDirected(request.taggedForChildDirectedTreatment() == 1);
		}
	}
}
