/*
 * Connects app engine triggers to the ad manager: it reads a trigger-to-placement map from the
 * plugin configuration, learns each placement's ad format when ads become ready, and then shows,
 * hides, positions or configures banners and interstitials for each trigger. Control enters
 * through act, which sends fixed trigger names straight to AdManager and looks up every other name
 * in triggerMap, passing each placement entry to handlePlacementMap. Outcomes go back to callers
 * as BannerEvent_AdsResult events, not as return values. setup must run before placement triggers,
 * because it loads the configuration and subscribes to the events that fill placementTypeMap. An
 * activity must have been resumed, and AdvertisingEvent_LazyInitialize must have led to
 * BannerEvent_AdsReady, before placements are served.
 */
package com.lormeren.smartads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.configuration.AppConfiguration;
import com.lormeren.appengine.configuration.PluginConfigurationDumper;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.plugins.PluginConfiguration;
import com.lormeren.appengine.plugins.PluginExecutionResult;
import com.lormeren.appengine.plugins.Version;
import com.lormeren.appengine.triggers.Trigger;
import com.lormeren.appengine.utils.JSONUtils;
import com.lormeren.smartads.adremote.data.Types;
import com.lormeren.smartads.adremote.model.container.AdInventory;
import com.lormeren.smartads.billing.BillingWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One instance takes engine triggers, dispatcher events and activity lifecycle callbacks, so all
 * three paths share the fields below.
 */
public class SmartAdsPlugin implements IPlugin, IEventObserver, Application.ActivityLifecycleCallbacks {
    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());
    /**
     * Set by onActivityResumed and applicationDidBecomeActive; while it is null, act only logs and
     * posts no result event.
     */
    private Activity currentActivity;
    private PluginConfiguration pluginConfiguration;
    /**
     * Last fallbacks in the chain used by handlePlacementMap, after the placement's own value and
     * the plugin attribute.
     */
    private SmartStandardPosition STANDARD_BANNER_DEFAULT_POSITION = SmartStandardPosition.BOTTOM_CENTER;
    private Integer STANDARD_BANNER_DEFAULT_OFFSET_X = 0;
    private Integer STANDARD_BANNER_DEFAULT_OFFSET_Y = 0;
    /**
     * Becomes true only in onAdsReady, and nothing shown here resets it; until then act answers
     * placement triggers and UpdateGDPRConsent with a not-ready event.
     */
    private boolean initialized;
    /**
     * Placement name to a Types.BannerFormat value, rebuilt from the ad inventory on each
     * BannerEvent_AdsReady.
     */
    private Map<String, String> placementTypeMap;
    /**
     * Trigger name to the JSON text of one placement object or an array of them, loaded in setup.
     */
    private Map<String, String> triggerMap;
    /**
     * Read in setup to print the warning banner and passed to AdManager at lazy initialization, so
     * set it before both.
     */
    private boolean forceOnboardConfig;
    /**
     * True by default; passed to configForPlugin and reported to the engine through
     * isInitializedBeforeRemoteConfig.
     */
    private boolean initializedBeforeRemoteConfig;
    /**
     * A latch that onAdsReady or onBannerMetrics sets to true once ads are seen as removed; setup
     * clears it.
     */
    private boolean receivedBannerMetrics;

    public SmartAdsPlugin() {
        // Registration happens at construction, so AppEngine must already hold the Application,
        // and activity callbacks arrive from this point on.
        AppEngine.instance().getApplication().registerActivityLifecycleCallbacks(this);
        initialized = false;
        placementTypeMap = new HashMap<>();
        triggerMap = new HashMap<>();
        forceOnboardConfig = false;
        initializedBeforeRemoteConfig = true;
    }
    
    /**
     * Takes effect for the warning only if called before setup, and for AdManager only if called
     * before the lazy-initialize trigger.
     */
    public void setForceOnboardConfig(boolean forceOnboardConfig) {
        this.forceOnboardConfig = forceOnboardConfig;
    }

    @Override
    public Version getVersion() {
        return new Version("4.5.3");
    }

    @Override
    public String getBuildNumber() {
        int versionCode = 4050301;
        return String.valueOf(versionCode);
    }

    @Override
    public boolean isInitializedBeforeRemoteConfig() {
        return initializedBeforeRemoteConfig;
    }

    public void setInitializedBeforeRemoteConfig(boolean initializedBeforeRemoteConfig) {
        this.initializedBeforeRemoteConfig = initializedBeforeRemoteConfig;
    }

    @Override
    public void setup(AppConfiguration appConfiguration) {
        // The warning is printed before the null check, so it appears even when setup then throws.
        if (forceOnboardConfig) {
            logNonProductionReadyVersion();
        }
        receivedBannerMetrics = false;
        if (appConfiguration == null)
            throw new IllegalStateException("Cannot setup a plugin withou an app configuration object. Check if the config json file exists and its syntax.");
        // These two subscriptions are what drive onAdsReady and onBannerMetrics through
        // notifyEvent.
        EventDispatcher.getInstance().addObserver("BannerEvent_AdsReady", this);
        EventDispatcher.getInstance().addObserver("BannerEvent_AdsRemoved", this);
        // Fetched under the identifier "smartads"; handlePlacementMap reads the default-position
        // attributes from this object, so placement triggers need setup to have run.
        pluginConfiguration = appConfiguration.configForPlugin(getIdentifier(), initializedBeforeRemoteConfig);
        logger.debug("Plugin configuration: %s", PluginConfigurationDumper.dump(pluginConfiguration));
        logger.debug("Plugin attributes: %s", JSONUtils.asJsonString("pluginAttributes", pluginConfiguration.getAttributes()));
        try {
            // The attribute must be a JSON object string; when it is malformed or missing
            // triggerMap keeps its earlier contents, an empty map after construction.
            triggerMap = JSONUtils.fromJsonToMap(new JSONObject((String) pluginConfiguration.getAttributes().get("triggerPlacementMap")));
        } catch (JSONException | NullPointerException e) {
            logger.debug("Plugin configuration json bad format.");
        }
    }
    
    /**
     * Static, so it can run without a plugin instance; it creates the billing wrapper for the
     * given context and then queries the purchase state.
     */
    public static boolean isRemoveAdsPurchased(Context context) {
        BillingWrapper.createInstance(context);
        return BillingWrapper.removeAdsPurchased();
    }
    
    public static int getStandardHeightInPixels(Activity activity) {
        return SmartStandard.getBannerHeightInPixels(activity);
    }

    /**
     * Always returns ExecutionFinished; whether an ad was ready is reported only through posted
     * events.
     */
    @Override
    public PluginExecutionResult act(Trigger trigger, Map<String, Object> data) {
        try {
            if (currentActivity != null) {
                // Created from the current activity before any branch below calls
                // AdManager.instance().
                AdManager.createInstance(currentActivity);
                // Names are compared case-insensitively, and the four triggers checked before the
                // initialized test are served even before ads are ready.
                if ("RestorePurchases".equalsIgnoreCase(trigger.getName())) {
                        AdManager.instance().restorePurchases();
                        return PluginExecutionResult.ExecutionFinished;
                        
                } else if ("PurchaseRemoveAds".equalsIgnoreCase(trigger.getName())) {
                    AdManager.instance().purchaseRemoveAds();
                    return PluginExecutionResult.ExecutionFinished;
                } else if ("RegisterPlayerVipStatus".equalsIgnoreCase(trigger.getName())) {
                    // Both calls read the same "status" flag, so a VIP player also gets the
                    // standard banner hidden at start.
                    boolean playerVip = retrieveBoolValue(data, "status", false);
                    AdManager.instance().setHidesStandardBannerInitially(retrieveBoolValue(data, "status", false));
                    AdManager.instance().registerPlayerVipStatus(playerVip);
                    return PluginExecutionResult.ExecutionFinished;
                } else if ("AdvertisingEvent_LazyInitialize".equalsIgnoreCase(trigger.getName())) {
                    // Once ads are ready, a repeated lazy-initialize does nothing; before that,
                    // each call starts AdManager again.
                    if (initialized) {
                        logger.debug("Act - SmartAds already initialized, returning");
                        return PluginExecutionResult.ExecutionFinished;
                    }
                    // Every setting is applied before start so that the start sequence sees it.
                    AdManager.instance().setForceOnboardBannerConfigurations(forceOnboardConfig);
                    AdManager.instance().setHidesStandardBannerInitially(retrieveBoolValue(data, "hidesStandardBannerInitially", false));
                    AdManager.instance().setNeedsGDPRConsent(retrieveBoolValue(data, "needsGDPRConsent", false));
                    AdManager.instance().setHasGDPRConsent(retrieveBoolValue(data, "hasGDPRConsent", false));
                    AdManager.instance().start();
                    return PluginExecutionResult.ExecutionFinished;
                } else if(!initialized) {
                    // We received a request but the smartads hasn't finished its initialization process yet
                    // we need to post an NOK message so the client can be notified
                    logger.debug("Act - SmartAds initialization not finished, returning");
                    // The NOK event echoes the trigger name with isAdReady false and no placement.
                    Map<String, Object> eventParams = new HashMap<>();
                    eventParams.put("triggerName", trigger.getName());
                    eventParams.put("isAdReady", false);
                    EventDispatcher.getInstance().postEvent("BannerEvent_AdsResult", eventParams, eventParams);
                    return PluginExecutionResult.ExecutionFinished;
                } else if ("UpdateGDPRConsent".equalsIgnoreCase(trigger.getName())) {
                    // Reached only after ads are ready, because the not-initialized branch is
                    // tested first.
                    AdManager.instance().setNeedsGDPRConsent(retrieveBoolValue(data, "needsGDPRConsent", false));
                    AdManager.instance().setHasGDPRConsent(retrieveBoolValue(data, "hasGDPRConsent", false));
                    AdManager.instance().updateProvidersGDPRConsent();
                    return PluginExecutionResult.ExecutionFinished;
                }

                if (placementTypeMap == null) {
                    logger.debug("Act - SmartAds initialization not complete yet, returning");
                    return PluginExecutionResult.ExecutionFinished;

                }

                // A trigger with no entry ends without any result event, unlike the failure paths.
                if (triggerMap.get(trigger.getName()) == null) {
                    logger.debug("Act - The trigger %s is not associated with any SmartAds placements", trigger.getName());
                    return PluginExecutionResult.ExecutionFinished;
                }

                // The trigger value is either an array of placements or a single placement object
                try {
                    // A JSON object here makes this cast throw, and the catch below re-parses the
                    // value as one object. If an array element fails, earlier elements are already
                    // handled and its exception goes on to the outer catch, which ends the call.
                    JSONArray placements = (JSONArray) new JSONTokener(triggerMap.get(trigger.getName())).nextValue();
                    // For example, "[{"placement":"a"},{"placement":"b"}]" handles a and then b,
                    // while "{"placement":"a","show":"false"}" is handled once in the catch below.
                    for (int i = 0; i < placements.length(); i++) {
                        Map<String, String> placementMap = JSONUtils.fromJsonToMap(placements.getJSONObject(i));
                        handlePlacementMap(placementMap, trigger, data);
                    }
                } catch (ClassCastException e) {
                    JSONObject placementJson = (JSONObject) new JSONTokener(triggerMap.get(trigger.getName())).nextValue();
                    Map<String, String> placementMap = JSONUtils.fromJsonToMap(placementJson);
                    handlePlacementMap(placementMap, trigger, data);
                }
                return PluginExecutionResult.ExecutionFinished;
            } else {
                logger.debug("Act - Smartads plugin needs the Activity reference.");
            }

        } catch (Exception e) {
            // Any exception from the branches above, including from AdManager calls or placement
            // parsing, ends here.
            logger.debug(e.getMessage());
            logger.info("Act - method call for plugin %s with trigger name: %s",
                    getIdentifier(),
                    trigger.getName());
            // As for the other failures, the caller is told that no ad is ready.
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("triggerName", trigger.getName());
            eventParams.put("isAdReady", false);
            EventDispatcher.getInstance().postEvent("BannerEvent_AdsResult", eventParams, eventParams);
        }
        return PluginExecutionResult.ExecutionFinished;
    }

    /**
     * Handles one placement entry. eventParams starts as a not-ready reply and is posted on every
     * failure path and on the remove-ads path.
     */
    private void handlePlacementMap(Map<String, String> placementMap, Trigger trigger, Map<String, Object> data) {
        String placement = placementMap.get("placement");
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("triggerName", trigger.getName());
        eventParams.put("isAdReady", false);
        if (placement != null && !"".equals(placement)) {
            // Once remove-ads is purchased, every placement gets a not-ready reply naming the
            // placement, and nothing is shown.
            if (AdManager.instance().removeAdsPurchased()) {
                eventParams.put("adPlacement", placement);
                EventDispatcher.getInstance().postEvent("BannerEvent_AdsResult", eventParams, eventParams);
                return;
            }
            String type = placementTypeMap.get(placement);
            logger.debug("Trigger name: %s, placements: %s, ad type: %s", trigger.getName(), placement, type);
            // The placement must also be present in the inventory map built in onAdsReady;
            // otherwise the caller gets not-ready.
            if (type == null) {
                logger.error("The placement was mapped in app engine config but it is disabled in smartads config");
                EventDispatcher.getInstance().postEvent("BannerEvent_AdsResult", eventParams, eventParams);
                return;
            }

            if (Types.BannerFormat.STANDARD.getValue().equals(type)) {
                final SmartStandard ad = AdManager.instance().getAds().getStandard(placement);

                // This path returns without posting any result event.
                if (ad == null) {
                    logger.error("Ad instance cannot be null");
                    return;
                }

                // Boolean.valueOf is true only for "true", ignoring case, so "show":"yes" or "1"
                // disables the banner, while a missing key enables it.
                boolean showAd;
                if (placementMap.get("show") != null)
                    showAd = Boolean.valueOf(placementMap.get("show"));
                else
                    showAd = true;

                logger.debug("showAd: %s", showAd);

                if (showAd) {
                    // Precedence is the placement's value, then the plugin attribute, then the
                    // field default; for example, with no position in either place,
                    // "BOTTOM_CENTER" is used.
                    String positionString = getNotNullValue(
                            placementMap.get("position"),
                            (String) pluginConfiguration.getAttributes().get("standardBannerDefaultPosition"),
                            STANDARD_BANNER_DEFAULT_POSITION.toString());
                    // An unknown name gives a null position instead of throwing.
                    SmartStandardPosition position = this.stringToBannerPosition(positionString);
                    // A non-numeric offset makes Integer.valueOf throw, and act's outer catch
                    // turns that into a not-ready event; the same holds if the attribute is not a
                    // String.
                    int offsetX = Integer.valueOf(getNotNullValue(
                            placementMap.get("offsetX"),
                            (String) pluginConfiguration.getAttributes().get("standardBannerDefaultOffsetX"),
                            String.valueOf(STANDARD_BANNER_DEFAULT_OFFSET_X)));
                    int offsetY = Integer.valueOf(getNotNullValue(
                            placementMap.get("offsetY"),
                            (String) pluginConfiguration.getAttributes().get("standardBannerDefaultOffsetY"),
                            String.valueOf(STANDARD_BANNER_DEFAULT_OFFSET_Y)));
                    // Position and offset are set before the banner is enabled, so it is first
                    // shown in its target place.
                    ad.setPositionConstraint(position);
                    ad.setOffset(offsetX, offsetY);
                    ad.setEnabled(true);
                } else {
                    ad.setEnabled(false);
                }
                
                // The standard branch posts no result event on success. With trigger data under
                // "smartads" it also configures the banner from tag, network and position, with a
                // 60 s refresh passed as 60000 ms and retries of 10 s on Wi-Fi and 60 s on
                // cellular.
                if (data.containsKey("smartads")) {
                    Map<String, String> advertising = (Map<String, String>) data.get("smartads");
                    String tag = advertising.get("tag");
                    String adNetwork = advertising.get("network");
                    String stringPosition = advertising.get("position");

                    int refreshInterval = 60;
                    boolean crazyfallEnabled = true;
                    long crazyfallRetryIntervalWifiSec = 10;
                    long crazyfallRetryIntervalCellularSec = 60;
                    // valueOf throws for a missing or unknown position, which act reports as not
                    // ready.
                    SmartStandardPosition position = SmartStandardPosition.valueOf(stringPosition);

                    AdManager.instance().setupStandard(
                            tag,
                            adNetwork,
                            placement,
                            refreshInterval * 1000,  // in milliseconds
                            crazyfallEnabled,
                            crazyfallRetryIntervalWifiSec,
                            crazyfallRetryIntervalCellularSec,
                            position,
                            false);
                }
                
            } else if (Types.BannerFormat.FULLSCREEN.getValue().equals(type)) {
                // Every fullscreen trigger bumps the stored counter first, whether or not anything
                // is shown or configured.
                incrementEventsToEnableInterstitial();
                
                // Trigger data under "smartads" turns the call into interstitial setup with fixed
                // values, with no show and no reply; without it, the ad is checked and shown.
                if (data.containsKey("smartads")) {
                    Map<String, String> advertising = (Map<String, String>) data.get("smartads");
                    String tag = advertising.get("tag");
                    String adNetwork = advertising.get("network");

                    int displayProbability = 100;
                    int wifiRetryInterval = 10;
                    int cellularRetryInterval = 60;

                    AdManager.instance().setupInterstitial(
                            tag,
                            adNetwork,
                            placement,
                            displayProbability,
                            wifiRetryInterval,
                            cellularRetryInterval);
                } else {

                    // Readiness is read once, and the same value is both reported and used to
                    // decide whether to show.
                    final boolean interstitialReady = AdManager.instance().isInterstitialReady(placement, trigger.getName());
                    final Map<String, Object> params = new HashMap<>();
                    params.put("adPlacement", placement);
                    params.put("triggerName", trigger.getName());
                    params.put("isAdReady", interstitialReady);

                    // The result is posted before the show call; when the ad is not ready, a
                    // second not-ready event with the same params follows.
                    EventDispatcher.getInstance().postEvent("BannerEvent_AdsResult", this, params);
                    if (interstitialReady) {
                        logger.debug("showInterstitial [placement = %s]", placement);
                        AdManager.instance().showInterstitial(placement, trigger.getName());
                    } else {
                        logger.debug("Can't show Interstitial [placement = %s]", placement);
                        EventDispatcher.getInstance().postEvent("BannerEvent_FullscreenAdNotReadyToShow", this, params);
                    }
                }
            }
            // Every non-empty placement ends here; a type matching neither format is dropped
            // without a reply.
            return;
        }
        // Reached only when the placement is missing or empty.
        logger.error("Invalid placements data for trigger %s : %s", trigger.getName(), placementMap);
        EventDispatcher.getInstance().postEvent("BannerEvent_AdsResult", eventParams, eventParams);
    }

    /**
     * Reads a flag from the nested "smartads" map. The value is cast to Boolean, so a string
     * "true" throws ClassCastException and act treats that as a failure. A missing key logs an
     * error and returns the default; for example, without "hasGDPRConsent" the result is false.
     */
    private boolean retrieveBoolValue(Map<String, Object> data, String attribute, boolean defaultValue) {
        if (!data.containsKey("smartads")) {
            return defaultValue;
        }
        Map<String, Object> map = (Map<String, Object>) data.get("smartads");

        if (map.containsKey(attribute)) {
            return (Boolean) map.get(attribute);
        } else {
            logger.error("Trigger attribute '%s' not found!", attribute);
            return defaultValue;
        }
    }
    
    /**
     * Returns the first non-null argument, so an empty string still wins over later fallbacks; if
     * all arguments are null, it returns null.
     */
    private String getNotNullValue(String ...values) {
        for (String value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Read, add one, save; for example, a stored 4 becomes 5.
     */
    private void incrementEventsToEnableInterstitial() {
        int eventsToEnableInterstitial = AdManager.instance().getEventsToEnableInterstitial();
        eventsToEnableInterstitial++;
        AdManager.instance().saveEventsToEnableInterstitial(eventsToEnableInterstitial);
    }
    
    /**
     * valueOf matches case-sensitively and throws on null or an unknown name; both cases give null
     * here.
     */
    private SmartStandardPosition stringToBannerPosition(final String position) {
        try {
            return SmartStandardPosition.valueOf(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getIdentifier() {
        return "smartads";
    }

    @Override
    public String getName() {
        return "SmartAds";
    }

    @Override
    public int getInitializationPriority() {
        return 10000;
    }

    /**
     * These are the names act handles without triggerMap; every placement trigger must come from
     * configuration.
     */
    @Override
    public ArrayList<Trigger> getDefaultTriggers() {
        ArrayList<Trigger> triggers = new ArrayList<>(0);
        triggers.add(new Trigger("AdvertisingEvent_LazyInitialize"));
        triggers.add(new Trigger("RestorePurchases"));
        triggers.add(new Trigger("PurchaseRemoveAds"));
        triggers.add(new Trigger("RegisterPlayerVipStatus"));
        triggers.add(new Trigger("UpdateGDPRConsent"));
        
        return triggers;
    }

    @Override
    public void notifyEvent(Event event) {
        // Any other event type is ignored.
        switch (event.getType()) {
            case "BannerEvent_AdsReady":
                onAdsReady();
                break;
            case "BannerEvent_AdsRemoved":
                onBannerMetrics((HashMap<String, Object>) event.getDispatchingObject());
                break;
        }
    }

    /**
     * Rebuilds the map with standard placements first and interstitials second, so a name found in
     * both inventories ends up as fullscreen.
     */
    private void onAdsReady() {
        this.initialized = true;
        
        placementTypeMap.clear();
        AdInventory adInventory = AdManager.instance().getAds();
        
        for (String placement : adInventory.getStandardMap().keySet()) {
            placementTypeMap.put(placement, Types.BannerFormat.STANDARD.getValue());
        }
        
        for (String placement : adInventory.getInterstitialMap().keySet()) {
            placementTypeMap.put(placement, Types.BannerFormat.FULLSCREEN.getValue());
        }

        // With remove-ads already purchased, the latch is set without waiting for an AdsRemoved
        // event.
        if (AdManager.instance().removeAdsPurchased()) {
            receivedBannerMetrics = true;
        }
    }

    /**
     * Once the latch is set, later events are ignored; otherwise the Boolean under "ad" is unboxed
     * and, if true, sets the latch.
     */
    private void onBannerMetrics(HashMap<String, Object> eventData) {
        if (receivedBannerMetrics) {
            return;
        }

        boolean isAdsRemoved = (Boolean) eventData.get("ad");
        if (isAdsRemoved) {
            receivedBannerMetrics = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The activity is stored at once for act, but AdManager gets it only about 100 ms later.
        currentActivity = activity;
        if (AdManager.instance() != null && AdManager.instance().isInitialized()) {
            // new Handler() binds to the looper of the calling thread, which for lifecycle
            // callbacks is the main thread, and the delayed task does not check AdManager again.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    AdManager.instance().setActivity(activity);
                    }
                }, 100);
        }
    }

    @Override
    public void applicationDidEnterBackground(Activity activity) {
        // Ads pause on backgrounding only if AdManager exists and has finished initializing.
        if (AdManager.instance() != null && AdManager.instance().isInitialized()) {
            AdManager.instance().getAds().pause();
        }
    }

    @Override
    public void applicationDidBecomeActive(Activity activity) {
        // Also refreshes the activity that act relies on, alongside onActivityResumed.
        currentActivity = activity;
        if (AdManager.instance() != null && AdManager.instance().isInitialized()) {
            AdManager.instance().getAds().resume();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logger.verbose("onActivityDestroyed: %s", activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(final Activity activity, Bundle outState) {}

    /**
     * Prints a Portuguese warning, framed by blank lines, saying the embedded configuration is in
     * use and this build must not go to production.
     */
    private void logNonProductionReadyVersion() {
        logger.warn("\n");
        logger.warn("\n");
        logger.warn("\n");
        logger.warn("\n");
        logger.warn("\n");
        logger.warn("----------------------------------------------------------------");
        logger.warn("----------------------------------------------------------------");
        logger.warn("--                      AVISO IMPORTANTE                      --");
        logger.warn("----------------------------------------------------------------");
        logger.warn("----------------------------------------------------------------");
        logger.warn("--      A SMARTADS ESTÁ USANDO A CONFIGURAÇÃO EMBARCADA       --");
        logger.warn("--      É IMPRETERÍVEL QUE ESSA VERSÃO NÃO SEJA USADA         --");
        logger.warn("--      EM PRODUÇÃO.                                          --");
        logger.warn("----------------------------------------------------------------");
        logger.warn("----------------------------------------------------------------");
        logger.warn("\n");
        logger.warn("\n");
        logger.warn("\n");
        logger.warn("\n");
        logger.warn("\n");
    }
}
