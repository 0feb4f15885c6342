// Stand-in for the Google Mobile Ads SDK's CustomEventInterstitialListener: what an interstitial custom event reports to AdMob.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener {

    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();

    void onAdClicked();
}
