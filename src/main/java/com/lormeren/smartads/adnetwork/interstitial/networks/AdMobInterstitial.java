/*
 * Marks a Google ads interstitial as ADMOB. Loading, showing and callbacks all come from
 * GoogleAdsInterstitial.
 */
package com.lormeren.smartads.adnetwork.interstitial.networks;

import android.app.Activity;

import com.lormeren.smartads.adnetwork.interstitial.networks.abstracts.GoogleAdsInterstitial;
import com.lormeren.smartads.adremote.model.NetworkType;

public class AdMobInterstitial extends GoogleAdsInterstitial {
	
	public AdMobInterstitial(String adSpace, Activity activity) {
		super(adSpace, activity);
	}

	@Override
	public NetworkType getDefinedAdNetworkType() {
		return NetworkType.ADMOB;
	}

}
