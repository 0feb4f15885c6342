/*
 * Adapts AppLovin banners to AdMob's custom-event banner interface. requestBannerAd first maps the
 * AdMob size to an AppLovin size. It then builds an AppLovinAdView for the zone given in the
 * server parameter, attaches load, display and click listeners that forward to the AdMob listener,
 * and starts loading. The view is kept in adView so the lifecycle methods can pause, resume and
 * destroy it; before a view exists they do nothing.
 */
package com.lormeren.smartads.mediation.admob;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdkUtils;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adnetwork.standard.StandardMediationInfo;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.lormeren.smartads.helper.URLHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.util.Map;

public class AdMobAppLovinStandardCustomEvent implements CustomEventBanner {

	/**
	 * A size whose height is within this many units of BANNER_STANDARD_HEIGHT is treated as a
	 * banner.
	 */
	private static final int BANNER_HEIGHT_OFFSET_TOLERANCE = 10;
	private static final int BANNER_STANDARD_HEIGHT = 50;
	private final Logger logger = Logger.getLogger("SmartAds", this.getClass().getName());
	private AppLovinAdView adView;

	public AdMobAppLovinStandardCustomEvent() {
		logger.verbose("instance created");
	}

	@Override
	public void onPause() {
		logger.verbose("onPause");
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public void onResume() {
		logger.verbose("onResume");
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onDestroy() {
		logger.verbose("onDestroy");
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public void requestBannerAd(Context context, 
			final CustomEventBannerListener listener,
			String serverParameter, 
			AdSize adSize, 
			MediationAdRequest mediationAdRequest,
			Bundle customEventExtra) 
	{
		logger.verbose("requestBannerAd - [serverParameter = %s]", serverParameter);
		final AppLovinAdSize appLovinAdSize = appLovinAdSizeFromAdMobAdSize(adSize);

		// Unsupported sizes fail immediately with an internal error, and no view is created.
		if (appLovinAdSize == null) {
			logger.error("Unable to request AppLovin banner");
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
			return;
		}

		adView = createAdView(appLovinAdSize, serverParameter, context, listener);
		// createAdView has already reported the failure to the listener, so this branch only
		// stops.
		if (adView == null) {
			return;
		}
		adView.setAdLoadListener(new AppLovinAdLoadListener() {

			@Override
			public void adReceived(AppLovinAd appLovinAd) {
				logger.verbose("adReceived");
				StandardMediationInfo.instance().setInfo(NetworkType.ADMOB, NetworkType.APPLOVIN);
				// The loaded view itself is handed to AdMob to place in its layout.
				listener.onAdLoaded(adView);
			}

			@Override
			public void failedToReceiveAd(int errorCode) {
				logger.verbose("failedToReceiveAd - [error code = %d]", errorCode);
				listener.onAdFailedToLoad(toAdMobErrorCode(errorCode));
			}
		});

		adView.setAdDisplayListener(new AppLovinAdDisplayListener() {
			@Override
			public void adDisplayed(AppLovinAd appLovinAd) {
				logger.verbose("adDisplayed");
			}

			@Override
			public void adHidden(AppLovinAd appLovinAd) {
				logger.verbose("adHidden");
			}
		});

		adView.setAdClickListener(new AppLovinAdClickListener() {
			@Override
			public void adClicked(AppLovinAd appLovinAd) {
				logger.verbose("adClicked");
				// One click is reported as three AdMob events, in this order: clicked, opened,
				// then left application.
				listener.onAdClicked();
				listener.onAdOpened();
				listener.onAdLeftApplication();
			}
		});

		adView.loadNextAd();
	}

	/**
	 * Exact BANNER, LARGE_BANNER or fluid map to BANNER, and LEADERBOARD maps to LEADER. Other
	 * sizes fall back on height: e.g. 320x55 gives |50-55| = 5 ≤ 10, so BANNER, while 300x250
	 * gives 200, so null.
	 */
	private AppLovinAdSize appLovinAdSizeFromAdMobAdSize(final AdSize adSize) {
		// Full-width, auto-height requests count as fluid and are served as banners.
		boolean isFluid = adSize.getWidth() == AdSize.FULL_WIDTH && adSize.getHeight() == AdSize.AUTO_HEIGHT;

		if (AdSize.BANNER.equals(adSize) || AdSize.LARGE_BANNER.equals(adSize) || isFluid) {
			return AppLovinAdSize.BANNER;
		} else if (AdSize.LEADERBOARD.equals(adSize)) {
			return AppLovinAdSize.LEADER;
		} else if (Math.abs(BANNER_STANDARD_HEIGHT - adSize.getHeight()) 
				<= BANNER_HEIGHT_OFFSET_TOLERANCE) {
			return AppLovinAdSize.BANNER;
		} else {
			return null;
		}
	}

	private AppLovinAdView createAdView(final AppLovinAdSize appLovinAdSize, 
			String serverParameter, 
			Context context, 
			CustomEventBannerListener listener) {

		AppLovinAdView adView = null;

		try {
			// zoneId stays null when there is no zone key or decoding fails, and null selects the
			// zone-less constructor below.
			String zoneId = null;

			try {
				Map<String, String> parameters = URLHelper.decodeQueryString(serverParameter);
				zoneId = parameters.get("zone");
			} catch (UnsupportedEncodingException e) {
				logger.error("Could not decode 'zone' correctly: %s", serverParameter);
			}

			if (zoneId != null) {
				// Both constructors are found reflectively; any throwable during lookup or
				// construction reports an internal error and returns null.
				Constructor<?> adViewConstructor = AppLovinAdView.class.getConstructor(AppLovinAdSize.class, String.class, Context.class);
				adView = (AppLovinAdView) adViewConstructor.newInstance(appLovinAdSize, zoneId, context);
			} else {
				Constructor<?> adViewConstructor = AppLovinAdView.class.getConstructor(AppLovinAdSize.class, Context.class);
				adView = (AppLovinAdView) adViewConstructor.newInstance(appLovinAdSize, context);
			}
		} catch (Throwable th) {
			logger.error("Unable to create AppLovinAdView.");
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
			return null;
		}

		// Height comes from the AppLovin BANNER size converted from dp to pixels, and the width
		// fills the parent.
		int heightPx = AppLovinSdkUtils.dpToPx(context, AppLovinAdSize.BANNER.getHeight());
		adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, heightPx));

		return adView;
	}

	/**
	 * Same mapping as the interstitial adapter: 204 gives no fill, -102 and -103 give network
	 * error, and anything else gives internal error.
	 */
	private static int toAdMobErrorCode(final int appLovinErrorCode) {
		if (appLovinErrorCode == 204) {
			return AdRequest.ERROR_CODE_NO_FILL;
		} else if (appLovinErrorCode == -103 || appLovinErrorCode == -102) {
			return AdRequest.ERROR_CODE_NETWORK_ERROR;
		} else {
			return AdRequest.ERROR_CODE_INTERNAL_ERROR;
		}
	}
}
