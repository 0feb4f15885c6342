/*
 * Defines the contract that every ad-network interstitial adapter fulfils. A caller sets the
 * listener and waterfall level, calls loadRequest, and waits for onAdLoaded or onAdFailedToLoad.
 * Once isReady is true, the caller calls present, which marks the adapter as used. Listener
 * callbacks carry the adapter itself, so one listener can serve many adapters at once.
 */
package com.lormeren.smartads.adnetwork.interstitial;

import android.app.Activity;

import com.lormeren.smartads.adnetwork.AdNetworkRequestError;
import com.lormeren.smartads.adremote.model.NetworkType;

public interface AdNetworkInterstitial {

	public static interface AdNetworkInterstitialListener {
		
		void onAdLoaded(AdNetworkInterstitial interstitial);
		void onAdFailedToLoad(AdNetworkInterstitial interstitial, AdNetworkRequestError error);
		void onAdLeftApplication(AdNetworkInterstitial interstitial);
		void onAdClosed(AdNetworkInterstitial interstitial);
		void onAdOpened(AdNetworkInterstitial interstitial);
		void onAdClicked(AdNetworkInterstitial interstitial);
		void onAdImpression(AdNetworkInterstitial interstitial);
	}
	
	public void setListener(AdNetworkInterstitialListener listener);
	
	public void loadRequest();
	
	public void present(Activity activity, String viewControllerName);
	
	public void setWaterfallLevel(int waterfallLevel);
	
	public int getWaterfallLevel();
	
	public boolean isReady();
	
	public boolean hasBeenUsed();
	
	public void destroy();
	
	public NetworkType getDefinedAdNetworkType();
	
	/**
	 * In the AppLovin and Audience Network adapters this returns the same type as
	 * getDefinedAdNetworkType.
	 */
	public NetworkType getConcreteAdNetworkType();
	
	public String getTag();
}
