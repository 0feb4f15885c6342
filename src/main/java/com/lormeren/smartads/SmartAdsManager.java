/*
 * Translates SmartAd callbacks into EventDispatcher events named BannerEvent_*, each carrying a
 * HashMap with at least the ad's placement string. Present and dismiss callbacks also pause or
 * resume every standard banner and interstitial in the inventory given at creation. The placement
 * string joins the ad's placements with ", ", so placements menu and level give "menu, level".
 */
package com.lormeren.smartads;

import android.app.Activity;
import android.graphics.Rect;

import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adnetwork.AdNetworkRequestError;
import com.lormeren.smartads.adremote.model.container.AdInventory;

import java.util.HashMap;

public class SmartAdsManager implements SmartAd.SmartAdListener {

    // Singleton
    private static SmartAdsManager instance;
    private Logger logger = Logger.getLogger("SmartAds", this.getClass().getName());

    private AdInventory adInventory;

    private SmartAdsManager(AdInventory adInventory, Activity activity) {
        this.adInventory = adInventory;
    }

    public static void createInstance(AdInventory adInventory, Activity activity) {
        if (instance == null) {
            // The first call wins, so the inventory held here is the one passed by AdManager's
            // constructor.
            instance = new SmartAdsManager(adInventory, activity);
        }
    }

    public static SmartAdsManager instance() {
        return instance;
    }

    @Override
    public void onDismissScreen(SmartAd smartAd, int code) {
        // Resumes every standard banner and interstitial that onPresentScreen paused.
        for (SmartStandard standard : this.adInventory.getStandards()) standard.resume();
        for (SmartInterstitial interstitial : this.adInventory.getInterstitials()) interstitial.resume();

        HashMap<String, Object> map = new HashMap<>();
        // The SmartAd itself is included so observers such as AdManager.notifyEvent can test its
        // type.
        map.put("ad", smartAd);
        map.put("adPlacement", smartAd.getCurrentPlacement());
        // triggerName is added only when set, which happens through isInterstitialReady.
        if (smartAd.triggerName != null)
            map.put("triggerName", smartAd.triggerName);

        EventDispatcher.getInstance().postEvent("BannerEvent_OnDismissScreen", map, map);
    }

    @Override
    public void onPresentScreen(SmartAd smartAd, int code) {
        // While any ad covers the screen, every ad in the inventory is paused until
        // onDismissScreen.
        for (SmartStandard standard : this.adInventory.getStandards()) standard.pause();
        for (SmartInterstitial interstitial : this.adInventory.getInterstitials()) interstitial.pause();

        HashMap<String, Object> map = new HashMap<>();
        map.put("adPlacement", smartAd.getCurrentPlacement());
        if (smartAd.triggerName != null)
            map.put("triggerName", smartAd.triggerName);
        // Always true here, whereas onReadyToPresent reports willShow instead.
        map.put("isAdReady", true);

        EventDispatcher.getInstance().postEvent("BannerEvent_OnPresentScreen", map, map);
    }

    @Override
    public void onLeaveApplication(SmartAd smartAd, int code) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("adPlacement", smartAd.getListIdentifier());

        EventDispatcher.getInstance().postEvent("BannerEvent_OnLeaveApplication", map);
    }

    @Override
    public void onFailedToReceiveAd(SmartAd smartAd, AdNetworkRequestError.AdNetworkRequestErrorType type, int code) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("adPlacement", smartAd.getListIdentifier());

        EventDispatcher.getInstance().postEvent("BannerEvent_OnFailedToReceiveAd", map);
    }

    @Override
    public void onReceiveAd(SmartAd smartAd, int code) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("adPlacement", smartAd.getListIdentifier());

        EventDispatcher.getInstance().postEvent("BannerEvent_OnReceiveAd", map);
    }

    @Override
    public void onNoFill(SmartAd smartAd, int code) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("adPlacement", smartAd.getListIdentifier());

        EventDispatcher.getInstance().postEvent("BannerEvent_OnNoFill", map);
    }

    @Override
    public void onBannerMetrics(SmartAd smartAd, int code, int left, int top, int width, int height) {
        HashMap<String, Object> map = new HashMap<>();
        // The "ad" entry here is a Boolean flag, not the SmartAd object.
        map.put("ad", true);
        map.put("adPlacement", smartAd.getListIdentifier());
        map.put("metrics", new Rect(left, top, width, height));

        EventDispatcher.getInstance().postEvent("BannerEvent_OnBannerMetrics", map);
    }

    @Override
    public void onReadyToPresent(SmartAd smartAd, int code, boolean willShow) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("adPlacement", smartAd.getCurrentPlacement());
        map.put("willShow", willShow);
        if (smartAd.triggerName != null) {
            map.put("triggerName", smartAd.triggerName);
        }
        // isAdReady mirrors willShow, so both entries always carry the same value.
        map.put("isAdReady", willShow);

        EventDispatcher.getInstance().postEvent("BannerEvent_OnReadyToPresent", map, map);
    }
}
