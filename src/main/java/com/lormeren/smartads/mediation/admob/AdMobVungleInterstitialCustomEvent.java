/*
 * Bridges an AdMob interstitial mediation request to Vungle. requestInterstitialAd decodes the
 * server parameter into appId and placement, then either starts Vungle initialization or loads
 * that placement. showInterstitial plays whichever placement the last request stored. The listener
 * and placement fields are written on request and read by the playback callbacks, so showing
 * depends on an earlier request having set a placement. Vungle load and play outcomes become AdMob
 * listener calls, and a successful load also records AdMob-over-Vungle as the current interstitial
 * mediation pair.
 */
package com.lormeren.smartads.mediation.admob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.adnetwork.interstitial.InterstitialMediationInfo;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.lormeren.smartads.helper.URLHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import java.util.Arrays;
import java.util.Map;

/**
 * Custom event for interstitial implementation to be used on AdMob
 * for Vungle Network.
 */
public class AdMobVungleInterstitialCustomEvent implements CustomEventInterstitial {

    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    private final Handler handler;

    /**
     * Kept from the last request so the playback callbacks in showInterstitial can report open,
     * leave and close events to AdMob.
     */
    private CustomEventInterstitialListener customEventListener;

    /**
     * Vungle placement id taken from the last decoded server parameter; showInterstitial plays
     * this one.
     */
    private String placement;

    /**
     * Constructor.
     */
    public AdMobVungleInterstitialCustomEvent() {
        logger.verbose("instance created");
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void requestInterstitialAd(Context context,
                                      final CustomEventInterstitialListener customEventInterstitialListener,
                                      String serverParameter,
                                      MediationAdRequest mediationAdRequest,
                                      Bundle bundle) {
        logger.verbose("requestBannerAd - [serverParameter = %s]", serverParameter);
        this.customEventListener = customEventInterstitialListener;
        String appId = null;

        try
        {
            // The decoded map must carry both an appId and a placement entry; any exception thrown
            // while decoding lands in the catch below.
            final Map<String,String> parameters = URLHelper.decodeQueryString(serverParameter);

            appId = parameters.get("appId");
            this.placement = parameters.get("placement");

            // A missing key goes through the same catch as a decode failure, so both cases log one
            // line and report ERROR_CODE_INVALID_REQUEST.
            if (appId == null || placement == null)
            {
                throw new RuntimeException();
            }
        }
        catch (Exception e)
        {
            logger.error("Could not decode tag correctly: %s", serverParameter);
            customEventInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        // When Vungle is not initialized yet, this request only starts initialization for this
        // single placement and reports no fill. A later request, made once initialization has
        // finished, takes the loadAd branch.
        if (!Vungle.isInitialized())
        {
            logger.verbose("requestBannerAd - Initializing Vungle...");
            // Initialization uses the application context of the activity held by AdManager, not
            // the context passed into this method.
            Vungle.init(Arrays.asList(placement), appId, AdManager.instance().getActivity().getApplicationContext(), new InitCallback() {
                @Override
                public void onSuccess() {
                    logger.verbose("init - onSuccess");
                }

                @Override
                public void onError(Throwable throwable) {
                    logger.verbose("init - onError: %s", throwable.getMessage());
                }

                @Override
                public void onAutoCacheAdAvailable(String placementId) {

                }
            });

            // Reported straight away without waiting for the init callback, so AdMob sees no fill
            // for this request whether initialization succeeds or fails.
            customEventInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
        else
        {
            // The callbacks below notify the listener captured from the method parameter, not the
            // field.
            Vungle.loadAd(placement, new LoadAdCallback() {
                @Override
                public void onAdLoad(String placementReferenceId) {
                    logger.verbose("onAdLoaded - [placement = %s]", placement);
                    if (customEventInterstitialListener != null) {
                        // Recorded before AdMob is notified, so code reacting to onAdLoaded can
                        // already read AdMob-over-Vungle as the current interstitial pair.
                        InterstitialMediationInfo.instance().setInfo(
                                NetworkType.ADMOB,
                                NetworkType.VUNGLE);
                        customEventInterstitialListener.onAdLoaded();
                    }
                }

                @Override
                public void onError(String placementReferenceId, Throwable throwable) {
                    logger.verbose("onError - [placement = %s]", placement);
                    if(customEventInterstitialListener != null) {
                        // Every Vungle load error is reported as no fill, whatever the throwable
                        // says.
                        customEventInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                }
            });
        }
    }

    @Override
    public void showInterstitial() {
        logger.verbose("showInterstitial");
        // Plays with a default AdConfig; results are reported through the stored listener field.
        Vungle.playAd(placement, new AdConfig(), new PlayAdCallback() {
            @Override
            public void onAdStart(String placement) {
                logger.verbose("onAdStart - [placement = %s]", placement);
                if (customEventListener != null) {
                    customEventListener.onAdOpened();
                }
            }

            @Override
            public void onAdEnd(String placement, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
                logger.verbose("onAdEnd - [placement = %s] [wasSuccessfulView = %s] [wasCallToActionClicked = %s]", placement, wasSuccessfulView, wasCallToActionClicked);
                if (customEventListener == null) return;
                // A call-to-action click is reported as leaving the application, and AdMob gets
                // that event before onAdClosed.
                if (wasCallToActionClicked) {
                    customEventListener.onAdLeftApplication();
                }
                customEventListener.onAdClosed();
            }

            @Override
            public void onError(String placement, Throwable throwable) {
                logger.verbose("onError - [placement = %s] [errorMsg = %s]", placement, throwable.getMessage());
                if (customEventListener != null) {
                    // A playback error is reported to AdMob as a close.
                    customEventListener.onAdClosed();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        logger.verbose("onDestroy");
    }

    @Override
    public void onPause() {
        logger.verbose("onPause");
    }

    @Override
    public void onResume() {
        logger.verbose("onResume");
    }
}
