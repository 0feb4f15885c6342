/*
 * Routes ironSource demand-only interstitial events to listeners kept per instance id. The first
 * instance() call creates the singleton and registers it as the SDK's interstitial listener. init
 * then starts the SDK for the interstitial unit, applying GDPR consent first when it is needed.
 * Each requestInterstitial stores a listener under its instance id, and every SDK callback looks
 * that id up to forward the event, so events reach the listener most recently stored for that id.
 */
package com.lormeren.smartads.adnetwork.manager;

import static com.lormeren.smartads.adnetwork.AdNetworkRequestError.AdNetworkRequestErrorType.OTHER;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.adnetwork.AdNetworkRequestError;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;

import java.util.HashMap;
import java.util.Map;

public class IronSourceRouter implements ISDemandOnlyInterstitialListener {
  private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

  private static IronSourceRouter instance;
  /**
   * Keyed by ironSource instance id; a later request for the same id replaces the earlier
   * listener.
   */
  private Map<String, IronSourceRouterInterstitialListener> listeners;


  private IronSourceRouter() {
    this.listeners = new HashMap<>();
  }


  public static IronSourceRouter instance() {
    if (instance == null) {
      instance = new IronSourceRouter();
      // Done once, inside the creation branch, so the SDK is handed this single router as its
      // demand-only interstitial listener.
      IronSource.setISDemandOnlyInterstitialListener(instance);
    }

    return instance;
  }


  public void init(String appKey) {
    if (AdManager.instance().needsGDPRConsent()) {
      // Consent is set before initISDemandOnly so that the SDK starts with it.
      IronSource.setConsent(AdManager.instance().hasGDPRConsent());
    }

    IronSource.initISDemandOnly(AdManager.instance().getActivity(), appKey, IronSource.AD_UNIT.INTERSTITIAL);
  }


  public boolean isInterstitialReady(String instanceId) {
    // Ready requires both the SDK's own readiness and a registered listener to deliver events to,
    // so a loaded ad with no listener counts as not ready.
    return IronSource.isISDemandOnlyInterstitialReady(instanceId)
        && this.listeners.get(instanceId) != null;
  }


  public void requestInterstitial(String instanceId, IronSourceRouterInterstitialListener listener) {
    logger.verbose("requestInterstitial - [instanceId = %s]", instanceId);

    // Stored before the readiness check, because isInterstitialReady also requires a listener
    // under this id.
    this.listeners.put(instanceId, listener);

    if (isInterstitialReady(instanceId)) {
      logger.verbose("requestInterstitial - isInterstitialReady: true");
      // An ad that is already loaded for this id is reported right away, without a new load.
      this.listeners.get(instanceId).onAdLoaded();
    } else {
      logger.verbose("requestInterstitial - loadISDemandOnlyInterstitial");
      // The outcome arrives later through onInterstitialAdReady or onInterstitialAdLoadFailed.
      IronSource.loadISDemandOnlyInterstitial(instanceId);
    }
  }


  public void showInterstitial(String instanceId) {
    logger.verbose("showInterstitial - [instanceId = %s]", instanceId);
    IronSource.showISDemandOnlyInterstitial(instanceId);
  }


  @Override
  public void onInterstitialAdReady(String instanceId) {
    logger.verbose("onInterstitialAdReady - [instanceId = %s]", instanceId);
    this.listeners.get(instanceId).onAdLoaded();
  }


  @Override
  public void onInterstitialAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
    logger.verbose("onInterstitialAdLoadFailed - [instanceId = %s]", instanceId);
    // Every ironSource load failure maps to OTHER and keeps only the SDK's message.
    this.listeners.get(instanceId).onAdFailedToLoad(new AdNetworkRequestError(OTHER, ironSourceError.getErrorMessage()));
  }


  @Override
  public void onInterstitialAdOpened(String instanceId) {
    logger.verbose("onInterstitialAdOpened - [instanceId = %s]", instanceId);
    this.listeners.get(instanceId).onAdOpened();
  }


  @Override
  public void onInterstitialAdClosed(String instanceId) {
    logger.verbose("onInterstitialAdClosed - [instanceId = %s]", instanceId);
    this.listeners.get(instanceId).onAdClosed();
  }


  @Override
  public void onInterstitialAdShowSucceeded(String instanceId) {
    logger.verbose("onInterstitialAdShowSucceeded - [instanceId = %s]", instanceId);
    //No op
  }


  /**
   * A show failure is reported to the listener as a close, so the caller stops waiting for it.
   */
  @Override
  public void onInterstitialAdShowFailed(String instanceId, IronSourceError ironSourceError) {
    logger.error("onInterstitialAdShowFailed - [instanceId = %s] [error: %s]", instanceId, ironSourceError);
    this.listeners.get(instanceId).onAdClosed();
  }


  @Override
  public void onInterstitialAdClicked(String instanceId) {
    logger.verbose("onInterstitialAdClicked - [instanceId = %s]", instanceId);
    // A click is reported as leaving the application, because the router listener has no separate
    // click event.
    this.listeners.get(instanceId).onAdLeftApplication();
  }


  public interface IronSourceRouterInterstitialListener {

    void onAdLoaded();

    void onAdFailedToLoad(AdNetworkRequestError error);

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();

  }

}
