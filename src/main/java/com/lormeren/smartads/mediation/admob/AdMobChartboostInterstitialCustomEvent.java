/*
 * Adapts Chartboost interstitials to AdMob's custom-event interface. requestInterstitialAd parses
 * appId and appSignature from the server parameter and starts Chartboost with the activity held by
 * AdManager. It installs a delegate whose callbacks post AdMob listener events to the main thread.
 * It then either reports an interstitial that is already cached or asks Chartboost to cache one.
 * showInterstitial displays the interstitial for mLocation, and the lifecycle methods pass pause,
 * resume and destroy on to Chartboost using that same activity rather than the passed context.
 */
package com.lormeren.smartads.mediation.admob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.adnetwork.interstitial.InterstitialMediationInfo;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.HashMap;
import java.util.Map;

public class AdMobChartboostInterstitialCustomEvent implements CustomEventInterstitial {

	private Context context;
	private CustomEventInterstitialListener mListener;
	private final Logger logger = Logger.getLogger("SmartAds", this.getClass().getName());
	/**
	 * The single Chartboost location used for checking, caching and showing.
	 */
	private String mLocation = "Default";

	public AdMobChartboostInterstitialCustomEvent() {
		logger.verbose("instance created");
	}

	@Override
	public void onPause() {
		logger.verbose("onPause");
		Chartboost.onPause(AdManager.instance().getActivity());
	}

	@Override
	public void onResume() {
		logger.verbose("onResume");
		Chartboost.onResume(AdManager.instance().getActivity());
	}

	@Override
	public void onDestroy() {
		logger.verbose("onDestroy");		
		Chartboost.onDestroy(AdManager.instance().getActivity());
		// Clearing mListener makes delegate callbacks that were already posted skip the listener,
		// since each one checks for null.
		this.context = null;
		mListener = null;
	}

	@Override
	public void requestInterstitialAd(Context context, 
			CustomEventInterstitialListener listener,
			String serverParameter, 
			MediationAdRequest mediationAdRequest, 
			Bundle customEventExtra) 
	{
		logger.verbose("requestInterstitialAd - [serverParameter = %s]", serverParameter);
		this.context = context;
		mListener = listener;

		String appId = "";
		String appSignature = "";
		
		try {
			// Any parse failure lands in the catch below and fails with an internal error before
			// Chartboost is touched. This includes a missing key, a null parameter or a pair
			// without '='.
			Map<String, String> parameters = getQueryMap(serverParameter);

			appId = parameters.get("appId");
			if (appId == null) 
				throw new IllegalArgumentException("appId could not be parsed");

			appSignature = parameters.get("appSignature");
			if (appSignature == null) 
				throw new IllegalArgumentException("appSignature could not be parsed");
		} 
		catch (Exception e) {
			logger.error("Error parsing query string: %s", e);
			mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
			return;
		}

		try 
		{
			Chartboost.startWithAppId(AdManager.instance().getActivity(), appId, appSignature);
			// The delegate is installed before caching starts, so the result of the cache request
			// below reaches this instance's listener.
			Chartboost.setDelegate(new ChartboostDelegate() {
				
				@Override
				public void didCacheInterstitial(String location) {
					logger.verbose("didCacheInterstitial");
					super.didCacheInterstitial(location);
					
					InterstitialMediationInfo.instance().setInfo(NetworkType.ADMOB, NetworkType.CHARTBOOST);
					// Listener calls are posted to the main looper and run later, so each one
					// rechecks mListener in case onDestroy ran in between.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							if (mListener != null)
								mListener.onAdLoaded();
						}
					});
				}

				@Override
				public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
					logger.verbose("didFailToLoadInterstitial: " + error);

					super.didFailToLoadInterstitial(location, error);

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							if (mListener != null)
								mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
						}
					});
				}

				@Override
				public void didDismissInterstitial(String location) {
					logger.verbose("didDismissInterstitial");
					super.didDismissInterstitial(location);

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							if (mListener != null)
								mListener.onAdClosed();
						}
					});
				}

				@Override
				public void didCloseInterstitial(String location) {	
					logger.verbose("didCloseInterstitial");
					super.didCloseInterstitial(location);

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							if (mListener != null)
								mListener.onAdClosed();
						}
					});
				}

				@Override
				public void didClickInterstitial(String location) {
					logger.verbose("didClickInterstitial");
					super.didClickInterstitial(location);

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							if (mListener != null)
								mListener.onAdClicked();
						}
					});
				}

				@Override
				public void didDisplayInterstitial(String location) {
					logger.verbose("didDisplayInterstitial");
					super.didDisplayInterstitial(location);

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							if (mListener != null)
								mListener.onAdOpened();
						}
					});
				}
			});

			Chartboost.onCreate(AdManager.instance().getActivity());
			Chartboost.onStart(AdManager.instance().getActivity());
			// If an interstitial is already cached, the delegate's didCacheInterstitial is invoked
			// directly so onAdLoaded is posted just as for a fresh load. Otherwise caching starts,
			// and the result arrives through the delegate.
			if (Chartboost.hasInterstitial(mLocation))
			    Chartboost.getDelegate().didCacheInterstitial(mLocation);
			else
				Chartboost.cacheInterstitial(mLocation);
		} 
		catch (NullPointerException exc) {
			// Only NullPointerException and IllegalStateException are caught here, and each
			// reports an internal error.
			logger.verbose("NullPointerException raised when trying to request an interstitial ad");
			mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
		}
		catch (IllegalStateException exc) {
			logger.verbose("IllegalStateException raised when trying to request an interstitial ad");
			mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
		}
	}

	/**
	 * Splits on '&' and then on '=', keeping the text between the first and second '='; e.g.
	 * "appId=a&appSignature=b" gives {appId=a, appSignature=b}. A repeated key keeps its last
	 * value, and a pair without '=' throws ArrayIndexOutOfBoundsException.
	 */
	private Map<String, String> getQueryMap(String qString) {
		String[] params = qString.split("&");
		Map<String, String> map = new HashMap<String, String>();
		for (String param : params) {
			map.put(param.split("=")[0], param.split("=")[1]);
		}
		return map;
	}

	@Override
	public void showInterstitial() {
		logger.verbose("showInterstitial");
		// Showing is posted to the main looper, and no failure is reported to the listener from
		// here.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Chartboost.showInterstitial(mLocation);
			}
		});	
	}
}
