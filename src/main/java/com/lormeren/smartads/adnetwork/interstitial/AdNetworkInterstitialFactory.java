/*
 * Builds the interstitial adapter for a network type given as a string. It attaches the waterfall
 * level and the listener before handing the adapter back, so the callbacks of the caller's first
 * loadRequest already reach that listener.
 */
package com.lormeren.smartads.adnetwork.interstitial;

import android.app.Activity;

import com.lormeren.smartads.adnetwork.interstitial.networks.AdMobInterstitial;
import com.lormeren.smartads.adnetwork.interstitial.networks.AdxInterstitial;
import com.lormeren.smartads.adnetwork.interstitial.networks.AppLovinInterstitial;
import com.lormeren.smartads.adnetwork.interstitial.networks.FANInterstitial;
import com.lormeren.smartads.adnetwork.interstitial.networks.IronSourceInterstitial;
import com.lormeren.smartads.adnetwork.interstitial.networks.MoPubInterstitial;
import com.lormeren.smartads.adnetwork.interstitial.networks.UnityAdsInterstitial;
import com.lormeren.smartads.adnetwork.interstitial.networks.VungleInterstitial;
import com.lormeren.smartads.adremote.model.NetworkType;

public class AdNetworkInterstitialFactory {

	public static AdNetworkInterstitial createAdNetworkInterstitial(String type, String tag, int waterfallLevel, AdNetworkInterstitial.AdNetworkInterstitialListener listener, Activity activity) {
		AdNetworkInterstitial adNetworkInterstitial = null;
		NetworkType adNetworkType = NetworkType.getType(type);
		
		switch (adNetworkType) {
		case ADMOB:
			// Only the AdMob, Adx and Audience Network adapters take the activity. AppLovin
			// fetches its activity from AdManager, and the other adapters get only the tag.
			adNetworkInterstitial = new AdMobInterstitial(tag, activity);
			break;
		case ADX:
			adNetworkInterstitial = new AdxInterstitial(tag, activity);
			break;
		case APPLOVIN:
			adNetworkInterstitial = new AppLovinInterstitial(tag);
			break;
		case AUDIENCE_NETWORK:
			adNetworkInterstitial = new FANInterstitial(tag, activity);
			break;
		case IRON_SOURCE:
			adNetworkInterstitial = new IronSourceInterstitial(tag);
			break;
		case UNITY_ADS:
			adNetworkInterstitial = new UnityAdsInterstitial(tag);
			break;
		case VUNGLE:
			adNetworkInterstitial = new VungleInterstitial(tag);
			break;
		case MOPUB:
			adNetworkInterstitial = new MoPubInterstitial(tag);
			break;
		// A type with no case here leaves the adapter null, and the method returns that null.
		default:
			break;
		}
		
		// The level and listener are set only when an adapter was built. Callers must check for a
		// null result.
		if (adNetworkInterstitial != null) {
			adNetworkInterstitial.setWaterfallLevel(waterfallLevel);
			adNetworkInterstitial.setListener(listener);
		}
		
		return adNetworkInterstitial;
	}
}
