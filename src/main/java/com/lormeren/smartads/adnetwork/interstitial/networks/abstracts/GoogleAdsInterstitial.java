/*
 * Wraps a Google Mobile Ads InterstitialAd behind the AdNetworkInterstitial interface. The
 * constructor creates the ad for one unit id and attaches an inner adapter, loadRequest starts a
 * load, and present shows the ad once it has loaded. SDK callbacks arrive through the adapter,
 * which forwards each one to the listener set by setListener and turns load error codes into
 * AdNetworkRequestError. On a successful load, the concrete network type is resolved and the
 * shared InterstitialMediationInfo is reset before the listener hears of it. The value of
 * getDefinedAdNetworkType feeds only logging and that concrete-type lookup.
 */
package com.lormeren.smartads.adnetwork.interstitial.networks.abstracts;

import static com.lormeren.smartads.adnetwork.AdNetworkRequestError.AdNetworkRequestErrorType.NO_FILL;
import static com.lormeren.smartads.adnetwork.AdNetworkRequestError.AdNetworkRequestErrorType.OTHER;

import android.app.Activity;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adnetwork.AdNetworkRequestError;
import com.lormeren.smartads.adnetwork.interstitial.AdNetworkInterstitial;
import com.lormeren.smartads.adnetwork.interstitial.AdNetworkUtils;
import com.lormeren.smartads.adnetwork.interstitial.InterstitialMediationInfo;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.lormeren.smartads.helper.MediationHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public abstract class GoogleAdsInterstitial implements AdNetworkInterstitial {
  /**
   * getClass() returns the runtime subclass, so log entries carry the concrete subclass name
   * rather than this abstract class.
   */
  private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());
  private String adUnitID;
  private InterstitialAd ad;
  private AdNetworkInterstitialListener listener;
  /**
   * Set only by present, after show() is called, and never reset in this class.
   */
  private boolean hasBeenUsed;
  private int waterfallLevel;
  /**
   * Stays null until the first onAdLoaded fills it in.
   */
  private NetworkType concreteAdNetworkType;


  public GoogleAdsInterstitial(String adUnitID, Activity activity) {
    logger.verbose("Creating GoogleAdsInterstitial - [adUnitID = %s] [defined network = %s]", adUnitID, getDefinedAdNetworkType());
    this.adUnitID = adUnitID;
    this.ad = new InterstitialAd(activity);
    this.ad.setAdUnitId(adUnitID);
    // All SDK callbacks go through ListenerAdapter, and its null checks drop any event that
    // arrives before setListener is called.
    this.ad.setAdListener(new ListenerAdapter());
  }


  @Override
  public void present(Activity activity, String placementId) {
    log("present");

    // An ad that is not loaded is skipped with only a warning: the listener gets no callback and
    // hasBeenUsed stays false.
    if (this.ad.isLoaded()) {
      this.ad.show();
      this.hasBeenUsed = true;
    } else {
      logger.warn("ad not loaded");
    }
  }


  @Override
  public void loadRequest() {
    log("loadRequest");

    // The result comes back later through ListenerAdapter, as onAdLoaded or onAdFailedToLoad.
    this.ad.loadAd(AdNetworkUtils.createGoogleAdsAdRequestBuilder().build());
  }


  @Override
  public void destroy() {
    log("destroy");
    // After this, isReady returns false through its catch, because calling isLoaded on null
    // throws.
    this.ad = null;
  }


  @Override
  public boolean isReady() {
    boolean result = false;
    // Any exception from isLoaded, including a NullPointerException after destroy, becomes false
    // instead of propagating.
    try {
      result = this.ad.isLoaded();
    } catch (Exception ex) {
      logger.error("ad.isLoaded() error: " + ex.getMessage());
    }

    return result;
  }


  @Override
  public boolean hasBeenUsed() {
    return this.hasBeenUsed;
  }


  @Override
  public String getTag() {
    return this.adUnitID;
  }


  @Override
  public NetworkType getConcreteAdNetworkType() {
    return concreteAdNetworkType;
  }


  @Override
  public void setListener(AdNetworkInterstitialListener listener) {
    // Replaces any earlier listener, and passing null silences all forwarded events.
    this.listener = listener;
  }


  @Override
  public int getWaterfallLevel() {
    return waterfallLevel;
  }

  
  @Override
  public void setWaterfallLevel(int waterfallLevel) {
    this.waterfallLevel = waterfallLevel;
  }


  private void log(String stringToLog) {
    logger.verbose(stringToLog + " - [adUnitID = %s] [defined network = %s] [waterfallLevel = %s]", adUnitID, getDefinedAdNetworkType(), waterfallLevel);
  }


  private class ListenerAdapter extends AdListener {
    @Override
    public void onAdClosed() {
      log("onAdClosed");

      if (listener != null) {
        listener.onAdClosed(GoogleAdsInterstitial.this);
      }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
      logger.verbose("onAdFailedToLoad - [adUnitID = %s] [defined network = %s] [waterfallLevel = %s] [errorCode = %s]", adUnitID, getDefinedAdNetworkType(), waterfallLevel, errorCode);

      if (listener != null) {
        listener.onAdFailedToLoad(GoogleAdsInterstitial.this, toAdRequestError(errorCode));
      }
    }

    @Override
    public void onAdLeftApplication() {
      log("onAdLeftApplication");

      if (listener != null) {
        listener.onAdLeftApplication(GoogleAdsInterstitial.this);
      }
    }

    @Override
    public void onAdOpened() {
      log("onAdOpened");

      if (listener != null) {
        listener.onAdOpened(GoogleAdsInterstitial.this);
      }
    }

    @Override
    public void onAdLoaded() {
      log("onAdLoaded");
      // Resolved before the listener is told, so a listener that reads getConcreteAdNetworkType
      // inside onAdLoaded already sees the new value.
      concreteAdNetworkType = MediationHelper.getInterstitialConcreteNetwork(getDefinedAdNetworkType());
      // Runs after the lookup on the line above and before the listener is notified.
      InterstitialMediationInfo.instance().reset();

      if (listener != null) {
        listener.onAdLoaded(GoogleAdsInterstitial.this);
      }
    }

    @Override
    public void onAdClicked() {
      log("onAdClicked");

      if (listener != null) {
        listener.onAdClicked(GoogleAdsInterstitial.this);
      }
    }

    @Override
    public void onAdImpression() {
      log("onAdImpression");

      if (listener != null) {
        listener.onAdImpression(GoogleAdsInterstitial.this);
      }
    }
  }


  /**
   * NO_FILL keeps its type, and every other code maps to OTHER.
   */
  private AdNetworkRequestError toAdRequestError(int errorCode) {
    // For example, an unlisted code such as 42 gives OTHER with the message "Error code: 42",
    // while ERROR_CODE_NO_FILL gives NO_FILL labelled by NO_FILL.getLabel().
    switch (errorCode) {
      case AdRequest.ERROR_CODE_INTERNAL_ERROR:
        return new AdNetworkRequestError(OTHER, "Error code internal error");
      case AdRequest.ERROR_CODE_INVALID_REQUEST:
        return new AdNetworkRequestError(OTHER, "Error code invalid request");
      case AdRequest.ERROR_CODE_NETWORK_ERROR:
        return new AdNetworkRequestError(OTHER, "Error code network error");
      case AdRequest.ERROR_CODE_NO_FILL:
        return new AdNetworkRequestError(NO_FILL, NO_FILL.getLabel());
      default:
        return new AdNetworkRequestError(OTHER, String.format("Error code: %s", errorCode));
    }

  }
}
