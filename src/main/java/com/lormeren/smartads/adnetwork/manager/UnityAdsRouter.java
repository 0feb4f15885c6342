/*
 * Shares one Unity Ads SDK session across placements. The singleton tracks initialization in a
 * static SdkState: init moves it from NOTINITIALIZED to INITIALIZING, updateInitState moves it to
 * INITIALIZED once the SDK reports it is initialized, and a failed init drops it back. Requests
 * never start a load themselves; requestInterstitial answers from the SDK's current readiness for
 * the placement and starts init when needed. Listeners are kept per placement id and receive the
 * start, finish and click events from the SDK callbacks this class implements.
 */
package com.lormeren.smartads.adnetwork.manager;

import static com.lormeren.smartads.adnetwork.AdNetworkRequestError.AdNetworkRequestErrorType.NO_FILL;
import static com.lormeren.smartads.adnetwork.AdNetworkRequestError.AdNetworkRequestErrorType.OTHER;

import android.app.Activity;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.adnetwork.AdNetworkRequestError;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.metadata.MetaData;

import java.util.HashMap;
import java.util.Map;

public class UnityAdsRouter implements IUnityAdsExtendedListener {
  private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

  private static UnityAdsRouter instance;
  /**
   * Static, and set by the constructor; since only instance() constructs, this happens once.
   */
  private static SdkState initState;
  private Map<String, UnityAdsRouterListener> listeners;


  private UnityAdsRouter() {
    this.listeners = new HashMap<>();
    initState = SdkState.NOTINITIALIZED;
  }


  public static UnityAdsRouter instance() {
    if (instance == null) {
      instance = new UnityAdsRouter();
    }

    return instance;
  }


  public void init(Activity activity, String gameId) {
    // Calls made while init is in flight or finished are ignored, so UnityAds.initialize is not
    // started twice.
    if (initState == SdkState.INITIALIZING || initState == SdkState.INITIALIZED) {
      logger.verbose("init - Cannot init UnityAds SDK. Current statatus: %s", initState);
      return;
    }

    logger.verbose("init - Initializing UnityAds...");

    //Configure UnityAds to accept GDPR data
    if (AdManager.instance().needsGDPRConsent()) {
      MetaData gdprMetaData = new MetaData(activity);
      gdprMetaData.set("gdpr.consent", AdManager.instance().hasGDPRConsent());
      // Committed before initialize so that the consent value is in place when the SDK starts.
      gdprMetaData.commit();
    }

    //Initialize Unity Ads
    UnityAds.initialize(activity, gameId, this);
    // Set after initialize returns; updateInitState later moves it to INITIALIZED.
    initState = SdkState.INITIALIZING;
  }


  public void requestInterstitial(Activity activity, String gameId, String placementId, UnityAdsRouterListener listener) {
    logger.verbose("requestInterstitial - [gameId = %s] [placement = %s]", gameId, placementId);

    // Refreshed first, so an SDK that has finished initializing since the last call is treated as
    // INITIALIZED below.
    updateInitState();

    //Adding listener to listeners
    this.listeners.put(placementId, listener);

    // Trace: the first request finds NOTINITIALIZED, starts init and fails with OTHER, and a
    // request made during init also fails with OTHER. Once the SDK is initialized, the result is
    // onAdLoaded if the placement is ready and NO_FILL otherwise. Each answer is delivered before
    // this method returns, so callers must request again to get a later result.
    switch (initState) {
      case NOTINITIALIZED:
        logger.warn("requestInterstitial - Could not request interstitial: UnityAds not initialized. Initializing it...");
        this.init(activity, gameId);
        listeners.get(placementId).onAdFailedToLoad(new AdNetworkRequestError(OTHER, "UnityAds not initialized"));
        break;
      case INITIALIZING:
        logger.warn("requestInterstitial - UnityAds initializing...");
        listeners.get(placementId).onAdFailedToLoad(new AdNetworkRequestError(OTHER, "UnityAds not initialized"));
        break;
      case INITIALIZED:
        if (UnityAds.isReady(placementId)) {
          listeners.get(placementId).onAdLoaded();
        } else {
          listeners.get(placementId).onAdFailedToLoad(new AdNetworkRequestError(NO_FILL, "No Fill"));
        }
        break;
    }
  }


  public void presentInterstitial(Activity activity, String placementId) {
    // Start and finish events for this showing come back through onUnityAdsStart and
    // onUnityAdsFinish.
    UnityAds.show(activity, placementId);
  }


  public boolean isAdAvailable(String placementId) {
    updateInitState();

    switch (initState) {
      case NOTINITIALIZED:
      case INITIALIZING:
        return false;
      case INITIALIZED:
        return UnityAds.isReady(placementId);
      default:
        return false;
    }
  }


  /**
   * This only ever moves the state forward to INITIALIZED, never back.
   */
  private void updateInitState() {
    if (UnityAds.isInitialized()) {
      initState = SdkState.INITIALIZED;
    }
  }


  @Override
  public void onUnityAdsStart(String placementId) {
    logger.verbose("onUnityAdsStart - [placementId = %s]", placementId);

    if (listeners.get(placementId) != null) {
      listeners.get(placementId).onAdOpened();
    }
  }


  @Override
  public void onUnityAdsReady(String placementId) {
  }


  @Override
  public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
    logger.verbose("onUnityAdsFinish - [placementId = %s] [finishState = %s]", placementId, finishState);

    if (listeners.get(placementId) != null) {
      // Every finish state, including skipped or errored, is reported as a close.
      listeners.get(placementId).onAdClosed();
    }
  }


  @Override
  public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String placementId) {
    // An error while initializing that leaves the SDK uninitialized is a failed init, so the next
    // request initializes again.
    if (initState == SdkState.INITIALIZING && !UnityAds.isInitialized()) {
      initState = SdkState.NOTINITIALIZED;
    }

    // Errors are only logged, and only for placements that have a listener; the listener itself is
    // not notified.
    if (listeners.get(placementId) != null) {
      logger.verbose("onUnityAdsError - [placementId = %s] [unityAdsError = %s]", placementId, unityAdsError);
    }
  }


  @Override
  public void onUnityAdsClick(String placementId) {
    logger.verbose("onUnityAdsClick - [placementId = %s]", placementId);

    if (listeners.get(placementId) != null) {
      // A click is reported as leaving the application.
      listeners.get(placementId).onAdLeftApplication();
    }
  }


  @Override
  public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldPlacementState, UnityAds.PlacementState placementState) {
  }

  private enum SdkState {
    NOTINITIALIZED, INITIALIZING, INITIALIZED;
  }


  public interface UnityAdsRouterListener {

    void onAdLoaded();

    void onAdFailedToLoad(AdNetworkRequestError error);

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();

  }

}
