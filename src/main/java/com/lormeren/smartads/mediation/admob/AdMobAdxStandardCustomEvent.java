/*
 * Adapts a Google Mobile Ads banner to the mediation custom-event interface: each request builds a
 * banner view for the ad unit and size the mediation layer supplies, loads it and relays its
 * callbacks to that listener. On load it records ADMOB and ADX in the standard mediation singleton
 * and hands the view itself to the listener; lifecycle calls are forwarded to the last view built.
 */
package com.lormeren.smartads.mediation.admob;

import android.content.Context;
import android.os.Bundle;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adnetwork.interstitial.AdNetworkUtils;
import com.lormeren.smartads.adnetwork.standard.StandardMediationInfo;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class AdMobAdxStandardCustomEvent implements CustomEventBanner {

    private AdView adView;
    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    public AdMobAdxStandardCustomEvent() {
        logger.verbose("instance created");
    }

    @Override
    public void requestBannerAd(Context context, final CustomEventBannerListener listener, String serverParameter,
                                AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {

        logger.verbose("requestBannerAd - [serverParameter = %s]", serverParameter);

        // Each request replaces the stored view; lifecycle calls reach only the latest one.
        adView = new AdView(context);
        adView.setAdUnitId(serverParameter);
        adView.setAdSize(adSize);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                logger.verbose("onAdLoaded");
                super.onAdLoaded();
                // Recorded before handing over the view, so code reacting to the load already sees
                // ADMOB and ADX.
                StandardMediationInfo.instance().setInfo(NetworkType.ADMOB, NetworkType.ADX);
                listener.onAdLoaded(adView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                logger.verbose("onAdFailedToLoad - [errorCode = %d]", errorCode);
                super.onAdFailedToLoad(errorCode);
                listener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                logger.verbose("onAdLeftApplication");
                super.onAdLeftApplication();
                listener.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                logger.verbose("onAdOpened");
                super.onAdOpened();
                listener.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                logger.verbose("onAdClosed");
                super.onAdClosed();
                listener.onAdClosed();
            }

            // Impressions and clicks are only logged, not passed on to the mediation listener.
            @Override
            public void onAdImpression() {
                logger.verbose("onAdImpression");
            }

            @Override
            public void onAdClicked() {
                logger.verbose("onAdClicked");
            }
        });

        // Loading starts only after the listener is set, so no callback of this load is missed.
        adView.loadAd(AdNetworkUtils.createGoogleAdsAdRequestBuilder().build());
    }

    @Override
    public void onDestroy() {
        logger.verbose("onDestroy");
        // The null check covers destroy arriving before any request; onPause and onResume use the
        // same guard.
        if (adView != null) {
            adView.destroy();
        }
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
}
