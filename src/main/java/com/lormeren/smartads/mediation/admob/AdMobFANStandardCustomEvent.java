/*
 * Bridges an AdMob custom-event banner request to an Audience Network AdView. requestBannerAd
 * checks the placement and applies the child-directed flag. It picks an Audience Network banner
 * height from the screen size, then starts loading a view laid out to AdMob's requested slot. The
 * inner BannerListener forwards load, error and click callbacks to the AdMob listener kept from
 * the request. A successful load records AdMob-to-Audience-Network as the current banner mediation
 * path in a shared singleton; the lifecycle methods only log.
 */
package com.lormeren.smartads.mediation.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.adnetwork.standard.StandardMediationInfo;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.lormeren.smartads.helper.ScreenMetrics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class AdMobFANStandardCustomEvent implements CustomEventBanner  {
	private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    private CustomEventBannerListener mBannerListener;
    /**
     * This RelativeLayout is the AdView's parent, but onAdLoaded hands AdMob mAdView itself rather
     * than this wrapper.
     */
    private RelativeLayout mWrappedAdView;
	private AdView mAdView;

	public AdMobFANStandardCustomEvent() {
        this.logger.verbose("instance created");
	}

	@Override
	public void requestBannerAd(Context context, CustomEventBannerListener customEventBannerListener, String serverParameter,
			AdSize adSize, MediationAdRequest request, Bundle customEventExtras) {
		this.logger.verbose("requestBannerAd - [serverParameter = %s]", serverParameter);
		this.mBannerListener = customEventBannerListener;

		// A null or empty placement ends the request as invalid before any view is built.
		if (TextUtils.isEmpty(serverParameter)) {
			this.logger.error("Failed to request ad, placement is null or empty.");
			this.mBannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			return;
		}

		buildAdRequest(request);

		// AdMob's requested size is converted to pixels for this context, e.g. a 320x50 dp slot on
		// a density-2 screen gives 640x100 pixel layout params.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adSize.getWidthInPixels(context),
				(adSize.getHeightInPixels(context)));

		// The Audience Network size comes from the activity held by AdManager, not from adSize, so
		// banner height and slot size are chosen separately.
		com.facebook.ads.AdSize topAdSize = this.findBetterBannerSize(AdManager.instance().getActivity());

		this.mAdView = new AdView(context, serverParameter, topAdSize);
		this.mAdView.setAdListener(new BannerListener());
		this.mAdView.setLayoutParams(params);

		this.mWrappedAdView = new RelativeLayout(context);
		// The RelativeLayout.LayoutParams set above take effect once the AdView sits inside a
		// RelativeLayout parent.
		this.mWrappedAdView.addView(this.mAdView);
		this.mAdView.loadAd();
	}

	@Override
	public void onDestroy() {
		this.logger.verbose("onDestroy");
	}

	@Override
	public void onPause() {
		this.logger.verbose("onPause");
	}

	@Override
	public void onResume() {
		this.logger.verbose("onResume");
	}
	
	/**
	 * Chooses the banner height from the screen size ScreenMetrics reports in inches: 8 or more
	 * gives BANNER_HEIGHT_90 (e.g. 10.1), anything smaller such as 6.0 gives BANNER_HEIGHT_50.
	 */
	private com.facebook.ads.AdSize findBetterBannerSize(Activity activity) {
		double inches = ScreenMetrics.screenSizeInInches(activity);
		
		if (inches >= 8) {
			return com.facebook.ads.AdSize.BANNER_HEIGHT_90;
		} else {
			return com.facebook.ads.AdSize.BANNER_HEIGHT_50;
		}
	}
	
	private void buildAdRequest(MediationAdRequest request) {
		if (request != null) {
			// Only a child-directed tag of exactly 1 sets the flag true; any other value sets it
			// false.
			AdSettings.setIsChildDirected(request.taggedForChildDirectedTreatment() == 1);
		}
	}
	
	private class BannerListener implements AdListener {
		@Override
		public void onError(Ad ad, AdError error) {
			String message = error.getErrorMessage();

			if (!TextUtils.isEmpty(message)) {
				logger.verbose("onError - [error message = %s]", message);	
			} else {
				logger.verbose("onError");
			}

			// Every Audience Network error is reported to AdMob as a load failure with a converted
			// code.
			mBannerListener.onAdFailedToLoad(convertErrorCode(error));
		}

		@Override
		public void onAdLoaded(Ad ad) {
			logger.verbose("onAdLoaded");
			StandardMediationInfo.instance().setInfo(NetworkType.ADMOB, NetworkType.AUDIENCE_NETWORK);
			// AdMob receives the AdView itself as the loaded banner.
			mBannerListener.onAdLoaded(mAdView);
		}

		@Override
		public void onAdClicked(Ad ad) {
			logger.verbose("onAdClicked");
			// One click becomes three AdMob events in this order: clicked, opened, left
			// application.
			mBannerListener.onAdClicked();
			mBannerListener.onAdOpened();
			mBannerListener.onAdLeftApplication();
		}

		@Override
		public void onLoggingImpression(Ad ad) {
			logger.verbose("onLoggingImpression");
		}
	}
	
	/**
	 * Uses the same mapping as the interstitial event: network or server error becomes network
	 * error, no fill stays no fill, and load-too-frequently becomes invalid request. A null error
	 * or any other code becomes internal error.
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
}
