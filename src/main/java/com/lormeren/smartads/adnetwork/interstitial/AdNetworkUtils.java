/*
 * The single place the Google Mobile Ads request builder is created.
 */
package com.lormeren.smartads.adnetwork.interstitial;

import com.google.android.gms.ads.AdRequest;

public class AdNetworkUtils {

    /**
     * A fresh builder for every AdMob and AdX request, banners included; callers may add to it
     * before build().
     */
    public static AdRequest.Builder createGoogleAdsAdRequestBuilder() {
        return new AdRequest.Builder();
    }
}
