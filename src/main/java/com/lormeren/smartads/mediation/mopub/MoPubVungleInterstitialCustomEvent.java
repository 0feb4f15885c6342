/*
 * Adapts a Vungle interstitial to MoPub's custom-event interface. loadInterstitial reads the app
 * id, the placement and the placement list from the server extras, then either starts Vungle
 * initialization or loads the placement, and reports the outcome to the MoPub listener.
 * showInterstitial plays the same placement and turns Vungle playback callbacks into shown,
 * clicked and dismissed events. The listener and placement saved by loadInterstitial are shared
 * with showInterstitial, so a load has to run before a show.
 */
package com.lormeren.smartads.mediation.mopub;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.adnetwork.interstitial.InterstitialMediationInfo;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import java.util.Arrays;
import java.util.Map;

/**
* This class works as an adapter class used by MoPub to load a Vungle ad.
*/

public class MoPubVungleInterstitialCustomEvent extends CustomEventInterstitial {

    /**
     * Log lines go under the "SmartAds" tag, with this class's name as the source.
     */
    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    public static final String PLACEMENT_ID_KEY = "pid";
    public static final String APP_ID_KEY = "appId";
    public static final String PLACEMENT_IDS_KEY = "pids";

    /**
     * Replaced on every load and read by the asynchronous Vungle callbacks, which check it for
     * null before using it.
     */
    private CustomEventInterstitialListener customEventListener;
    /**
     * Saved by loadInterstitial so that showInterstitial plays the placement that was loaded.
     */
    private String placement;
    private final Handler handler;

    public MoPubVungleInterstitialCustomEvent() {
        logger.verbose("instance created");
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void loadInterstitial(
              Context context, CustomEventInterstitialListener customEventListener,
              Map<String, Object> localExtras,
              final Map<String, String> serverExtras
    ) {
        logger.verbose("loadInterstitial - [serverExtras = %s]", serverExtras);

        // Stored before parsing so the load and play callbacks, which run later, can still reach
        // the listener.
        this.customEventListener = customEventListener;

        final String appId;
        String[] placementReferences;

        // A missing "pids" entry makes replace throw a NullPointerException, so it ends in the
        // same catch as a missing app id or placement.
        try{
            appId = serverExtras.get(APP_ID_KEY);
            placement = serverExtras.get(PLACEMENT_ID_KEY);
            String placementIDs = serverExtras.get(PLACEMENT_IDS_KEY);
            // Spaces are stripped and the list is split on commas; " a, b," becomes "a,b," and
            // then ["a","b"], because a limit of zero drops trailing empty strings.
            placementIDs = placementIDs.replace(" ", "");
            placementReferences = placementIDs.split(",", 0);

            if(appId == null || placement == null || placementReferences.length == 0) {
                // Thrown only to route a missing value into the catch block below.
                throw new RuntimeException();
            }
        } catch(Exception e) {
            logger.error("Could not decode tag correctly: %s", serverExtras);
            // Every parse failure is reported as a configuration error, and nothing is sent to
            // Vungle.
            customEventListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        if (!Vungle.isInitialized()) {
            // Init registers every placement of the "pids" list. It uses the application context
            // of AdManager's activity rather than the context passed in.
            Vungle.init(Arrays.asList(placementReferences), appId, AdManager.instance().getActivity().getApplicationContext(),
                  new InitCallback() {
                      @Override
                      public void onSuccess() {
                          logger.verbose("Vungle init - onSuccess");
                      }

                      @Override
                      public void onError(Throwable throwable) {
                          logger.verbose("Vungle init - onError: %s", throwable.getMessage());
                      }

                      @Override
                      public void onAutoCacheAdAvailable(String placementId) {
                      }
                  }
            );

            // This request fails with NO_FILL even while initialization is still running. Only a
            // later loadInterstitial, made once Vungle reports that it is initialized, reaches
            // loadAd.
            this.customEventListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);

            return;
        }

        Vungle.loadAd(placement, new LoadAdCallback() {
             @Override
             public void onAdLoad(String id) {
                 if(MoPubVungleInterstitialCustomEvent.this.customEventListener != null) {
                     // Records MoPub as the mediator and Vungle as the serving network before
                     // MoPub is told the ad is loaded.
                     InterstitialMediationInfo.instance().setInfo(NetworkType.MOPUB, NetworkType.VUNGLE);
                     MoPubVungleInterstitialCustomEvent.this.customEventListener.onInterstitialLoaded();
                 }
             }

             @Override
             public void onError(String id, Throwable throwable) {
                 if(MoPubVungleInterstitialCustomEvent.this.customEventListener != null) {
                     // Any Vungle load error is reported to MoPub as NO_FILL, whatever its cause.
                     MoPubVungleInterstitialCustomEvent.this.customEventListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
                 }
             }
        });

    }

    @Override
    protected void showInterstitial() {
        logger.verbose("showInterstitial");

        // Plays the placement saved by the most recent loadInterstitial, with a default AdConfig.
        Vungle.playAd(placement, new AdConfig(), new PlayAdCallback() {
           @Override
           public void onAdStart(String id) {
               logger.verbose("onAdStart - [placement = %s]", id);

               if(customEventListener != null) {
                   customEventListener.onInterstitialShown();
               }
           }

           @Override
           public void onAdEnd(String id, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
               logger.verbose("onAdEnd - [placement = %s] [wasSuccessfulView = %s] [wasCallToActionClicked = %s]",
                     id, wasSuccessfulView, wasCallToActionClicked);

               if(customEventListener == null) {
                   return;
               }

               // A click is reported only when the call to action was pressed, and it is always
               // sent before the dismissal.
               if(wasCallToActionClicked) {
                   customEventListener.onInterstitialClicked();
               }

               customEventListener.onInterstitialDismissed();
           }

           @Override
           public void onError(String id, Throwable throwable) {
               logger.verbose("onError - [placement = %s] [errorMsg = %s]", id, throwable.getMessage());

               // A playback error is reported to MoPub as a dismissal rather than a failure.
               if(customEventListener != null) {
                   customEventListener.onInterstitialDismissed();
               }
           }
        });

    }

    @Override
    protected void onInvalidate() {
        logger.verbose("onInvalidate");
    }
}
