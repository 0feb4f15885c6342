/*
 * Sends analytics events to a list of provider trackers built from the plugin configuration. setup
 * parses one JSON string per provider, reads credentials from the app manifest meta-data, and
 * appends a tracker for each enabled provider whose credentials are present. GameAnalytics also
 * needs an Activity, so its configuration string is kept pending until an activity-lifecycle or
 * become-active callback supplies one. act, notifyEvent and the private track helpers then pass
 * each event to every tracker, in the order the trackers were added. Screen-tracking triggers
 * parsed in setup make act report a screen view before the default event.
 */
package com.lormeren.analyticsbroker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lormeren.analyticsbroker.trackers.AdjustTracker;
import com.lormeren.analyticsbroker.trackers.AnswersTracker;
import com.lormeren.analyticsbroker.trackers.FirebaseTracker;
import com.lormeren.analyticsbroker.trackers.GameAnalyticsTracker;
import com.lormeren.analyticsbroker.trackers.GoogleAnalyticsTracker;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.configuration.AppConfiguration;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.plugins.PluginConfiguration;
import com.lormeren.appengine.plugins.PluginExecutionResult;
import com.lormeren.appengine.plugins.Version;
import com.lormeren.appengine.triggers.Trigger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state, held in unnumbered fields below: the tracker list, the first activity seen, the
 * pending GameAnalytics JSON (non-null while waiting for an activity or when setup has just stored
 * it), and screen triggers keyed by trigger name.
 */
public class AnalyticsBrokerPlugin implements IPlugin, IEventObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Built during field initialization, before the constructor body runs; getIdentifier only
     * returns a constant, so it can be used this early.
     */
    private Logger logger = Logger.getLogger(getIdentifier(), this.getClass().getName());

    // the list of provider wrappers
    private List<AnalyticsTracker> trackers = new ArrayList<AnalyticsTracker>();

    // the current activity (to pass on to game analytics wrapper)
    private Activity currentActivity;

    // pending ga configuration string
    private String gameAnalyticsConfigurationString;

    // the triggers to add for screen tracking
    private Map<String, Map<String, String>> screenTrackingTriggers = new HashMap<String, Map<String, String>>();

    public AnalyticsBrokerPlugin() {
        // Registered in the constructor, so onActivityCreated can capture an activity whether or
        // not setup has run yet.
        AppEngine.instance().getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public String getName() {
        return "AnalyticsBroker";
    }

    @Override
    public String getIdentifier() {
        return "analyticsbroker";
    }

    @Override
    public Version getVersion() {
        return new Version("1.3.4");
    }

    @Override
    public String getBuildNumber() {
        return String.valueOf(1030401);
    }

    @Override
    public void setup(AppConfiguration appConfiguration) {
        // Asks for the configuration available before remote config, since
        // isInitializedBeforeRemoteConfig returns true.
        PluginConfiguration pluginConfiguration = appConfiguration.configForPlugin(getIdentifier(), isInitializedBeforeRemoteConfig());
        // With no attributes nothing is set up: no trackers are added and the two advertising
        // observers are never registered, so act forwards to an empty list.
        if (pluginConfiguration.getAttributes() == null || pluginConfiguration.getAttributes().size() == 0) {

            logger.warn("WARNING: undefined settings for this plugin");

        } else {

            JSONObject jsonConfiguration;

            // setup adjust
            if (pluginConfiguration.getAttributes().containsKey("adjust")) {
                try {
                    // Each provider's attribute is itself a JSON string, parsed on its own, so an
                    // error in one provider only leaves that provider off.
                    String configurationString = (String) pluginConfiguration.getAttributes().get("adjust");
                    jsonConfiguration = new JSONObject(configurationString);

                    // getBoolean throws JSONException when enabled is missing or not boolean-like;
                    // the catch below logs it and Adjust stays off.
                    if (jsonConfiguration.getBoolean("enabled")) {

                        Context applicationContext = AppEngine.instance().getApplicationContext();
                        ApplicationInfo applicationInfo = applicationContext.getPackageManager()
                                .getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);

                        // The token comes from manifest meta-data, not the JSON; a missing
                        // metaData bundle is treated the same as a missing token.
                        String appToken = applicationInfo.metaData == null ? null : (String) applicationInfo.metaData.get("AdjustToken");

                        if (appToken != null && !appToken.isEmpty()) {
                            // getString throws when environment is absent, which skips Adjust
                            // through the catch; only an empty value reaches the production
                            // fallback below.
                            String environment = jsonConfiguration.getString("environment");

                            if (environment == null || environment.isEmpty()) {
                                environment = "production";
                                logger.warn("Adjust: environment not defined, using PRODUCTION");
                            }

                            Map<String, String> eventTokens = new HashMap<>();
                            // The eventTokens object is optional; when it is absent the map stays
                            // empty, which only logs a warning and still enables Adjust.
                            JSONObject jsonEventTokens = jsonConfiguration.optJSONObject("eventTokens");
                            if (jsonEventTokens != null) {
                                Iterator<String> keys = jsonEventTokens.keys();
                                String key;
                                while (keys.hasNext()) {
                                    key = keys.next();
                                    eventTokens.put(key, jsonEventTokens.getString(key));
                                }
                            }
                            if (eventTokens.isEmpty()) {
                                logger.warn("Adjust is enabled, but event tokens weren't defined.");
                            }

                            logger.debug("Adjust: ENABLED");
                            trackers.add(new AdjustTracker(appToken, environment, eventTokens));
                        } else {
                            logger.error("The configuration says to enable Adjust, but no app token was defined; skipping Adjust setup");
                            logger.debug("Adjust: DISABLED");
                        }

                    } else {
                        logger.debug("Adjust: DISABLED");
                    }
                } catch (JSONException e) {
                    logger.error(e, "Adjust setup - JSON Config error: %s", e.getMessage());
                    logger.debug("Adjust: DISABLED");
                } catch (PackageManager.NameNotFoundException e) {
                    // No tracker has been added at this point, so Adjust stays off even though no
                    // DISABLED line is logged here.
                    logger.error(e, "Adjust setup - AdjustToken string not found at Android Manifest");
                }
            } else {
                logger.debug("Adjust: DISABLED");
            }

            // setup firebase
            if (pluginConfiguration.getAttributes().containsKey("firebase")) {
                try {
                    String configurationString = (String) pluginConfiguration.getAttributes().get("firebase");
                    jsonConfiguration = new JSONObject(configurationString);

                    // Firebase needs no credentials; the enabled flag alone decides.
                    if (jsonConfiguration.getBoolean("enabled")) {
                        logger.debug("Firebase Analytics: ENABLED");
                        trackers.add(new FirebaseTracker());
                    } else {
                        logger.debug("Firebase Analytics: DISABLED");
                    }
                } catch (JSONException e) {
                    logger.error(e, "Firebase setup - JSON Config error: %s", e.getMessage());
                    logger.debug("Firebase Analytics: DISABLED");
                }
            } else {
                logger.debug("Firebase Analytics: DISABLED");
            }


            // setup google analytics
            if (pluginConfiguration.getAttributes().containsKey("googleanalytics")) {
                try {
                    String configurationString = (String) pluginConfiguration.getAttributes().get("googleanalytics");
                    jsonConfiguration = new JSONObject(configurationString);

                    if (jsonConfiguration.getBoolean("enabled")) {

                        Context applicationContext = AppEngine.instance().getApplicationContext();
                        ApplicationInfo applicationInfo = applicationContext.getPackageManager()
                                .getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);

                        // Same rule as Adjust: a missing metaData bundle or an empty id skips
                        // Google Analytics.
                        String googleAnalyticsTrackerId = applicationInfo.metaData == null ? null : (String) applicationInfo.metaData.get("GoogleAnalyticsTrackerId");

                        if (googleAnalyticsTrackerId != null && !googleAnalyticsTrackerId.isEmpty()) {
                            trackers.add(new GoogleAnalyticsTracker(googleAnalyticsTrackerId));
                            logger.debug("Google Analytics: ENABLED");
                        } else {
                            logger.error("The configuration says to enable Google Analytics, but no tracker id was defined; skipping Google Analytics setup");
                            logger.debug("Google Analytics: DISABLED");
                        }

                    } else {
                        logger.debug("Google Analytics: DISABLED");
                    }
                } catch (JSONException e) {
                    logger.error(e, "Google Analytics setup - JSON Config error: %s", e.getMessage());
                    logger.debug("Google Analytics: DISABLED");
                } catch (PackageManager.NameNotFoundException e) {
                    logger.error(e, "Google Analytics setup - GoogleAnalyticsTrackerId string not found at Android Manifest");
                }
            } else {
                logger.debug("Google Analytics: DISABLED");
            }

            // setup answers
            if (pluginConfiguration.getAttributes().containsKey("answers")) {
                String configurationString = (String) pluginConfiguration.getAttributes().get("answers");
                try {
                    jsonConfiguration = new JSONObject(configurationString);

                    // Answers, like Firebase, depends only on the enabled flag.
                    if (jsonConfiguration.getBoolean("enabled")) {
                        trackers.add(new AnswersTracker());
                        logger.debug("Answers: ENABLED");
                    } else {
                        logger.debug("Answers: DISABLED");
                    }

                } catch (JSONException e) {
                    logger.error(e, "Answers setup - JSON Config error: %s", e.getMessage());
                }
            } else {
                logger.debug("Answers: DISABLED");
            }

            // setup game analytics
            if (pluginConfiguration.getAttributes().containsKey("gameanalytics")) {
                // Kept as pending state: if no activity has been seen yet,
                // tryToInitializeGameAnalyticsTracker returns early and the string stays set for
                // onActivityCreated or applicationDidBecomeActive to retry.
                gameAnalyticsConfigurationString = (String) pluginConfiguration.getAttributes().get("gameanalytics");
                tryToInitializeGameAnalyticsTracker(gameAnalyticsConfigurationString);
            } else {
                logger.debug("GameAnalytics: DISABLED");
            }

            // parse triggers to track a screen
            if (pluginConfiguration.getAttributes().containsKey("screenTrackingTriggers")) {
                String configurationString = (String) pluginConfiguration.getAttributes().get("screenTrackingTriggers");
                try {
                    // Expects an array of objects, each with a trigger name and an optional
                    // screenName; an error partway through keeps the entries parsed before it.
                    JSONArray jsonTriggers = new JSONArray(configurationString);
                    for (int trigIndex = 0; trigIndex < jsonTriggers.length(); trigIndex++) {
                        JSONObject triggerObject = jsonTriggers.getJSONObject(trigIndex);
                        String trigger = triggerObject.getString("trigger");

                        Map<String, String> triggerData = new HashMap<String, String>();
                        triggerData.put("trigger", trigger);
                        // Keyed by trigger name, so a repeated trigger replaces the earlier entry.
                        // The map is stored before screenName is added, which still works because
                        // the stored reference is the same map object.
                        screenTrackingTriggers.put(trigger, triggerData);

                        // isNull is true for both a missing key and JSON null, so either one
                        // leaves act using the trigger name as the screen name.
                        if (!triggerObject.isNull("screenName")) {
                            triggerData.put("screenName", triggerObject.getString("screenName"));
                        }
                    }
                } catch (JSONException e) {
                    logger.error(e, "Screen tracking triggers section contains errors (JSON) - error: %s", e.getMessage());
                }
            }

            // notifyEvent builds its event names from these two event types.
            EventDispatcher.getInstance().addObserver("AdvertisingEvent_Click", this);
            EventDispatcher.getInstance().addObserver("AdvertisingEvent_Impression", this);
        }
    }

    @Override
    public boolean isInitializedBeforeRemoteConfig() {
        return true;
    }

    @Override
    public int getInitializationPriority() {
        return 1000;
    }

    @Override
    public ArrayList<Trigger> getDefaultTriggers() {
        return new ArrayList<Trigger>(0);
    }

    /**
     * Takes one of two paths. When actions hold an entry under this plugin's identifier, that
     * entry decides the event name and type, and screen tracking is skipped. Otherwise the trigger
     * name is sent as a default event with no attributes, preceded by a screen view when it
     * matches a configured screen-tracking trigger.
     */
    @Override
    public PluginExecutionResult act(Trigger trigger, Map<String, Object> actions) {
        // check whether the actions contain the parameters for the plugin
        if (actions != null && actions.containsKey(getIdentifier())) {

            // An entry that is present but null means the trigger is sent as a plain default event
            // with an empty attribute map.
            @SuppressWarnings("unchecked")
            Map<String, Object> attributes = (Map<String,Object>) actions.get(getIdentifier());

            // if attributes to this plugin not defined, the trigger should be sent to all providers
            if (attributes == null) {
                // Returns before the verbose log below.
                trackDefaultEvent(trigger.getName(), new HashMap<String, Object>());
                return PluginExecutionResult.ExecutionFinished;
            } else {
                // triggers with attributes may define custom event names and event types
                String eventName = trigger.getName();
                if (attributes.containsKey("analytics_event_name")) {
                    // remove both reads and strips the key, so control keys are not passed to
                    // trackers as event attributes; this changes the map held inside actions.
                    // Example: trigger "buy" with {analytics_event_name: "purchase", event_type:
                    // "revenue", amount: 5} calls trackRevenueEvent("purchase", {amount: 5}).
                    eventName = (String) attributes.remove("analytics_event_name");
                }

                String eventType = (String) attributes.remove("event_type");

                // A missing or unrecognised type falls back to a default event.
                if (eventType == null) {
                    trackDefaultEvent(eventName, attributes);
                } else if (eventType.equals("resource")) {
                    trackResourceEvent(eventName, attributes);
                } else if (eventType.equals("revenue")) {
                    trackRevenueEvent(eventName, attributes);
                } else if (eventType.equals("device_token_received")) {
                    trackDeviceTokenReceived(eventName, attributes);
                } else {
                    trackDefaultEvent(eventName, attributes);
                }
            }

            logger.verbose("Act method call for plugin %s with trigger name: %s", getIdentifier(), trigger.getName());
            return PluginExecutionResult.ExecutionFinished;
        }

        // track a screen when a trigger for it was added.
        if (screenTrackingTriggers.containsKey(trigger.getName())) {
            Map<String, String> trackTriggerData = screenTrackingTriggers.get(trigger.getName());
            String screenName = trigger.getName();
            // A configured screenName overrides the trigger name. For example, trigger "menu_open"
            // with screenName "Main Menu" reports screen "Main Menu" and then still sends the
            // default event "menu_open".
            if (trackTriggerData.containsKey("screenName")) {
                screenName = trackTriggerData.get("screenName");
            }
            trackScreen(screenName);
        }

        // Sent for every trigger that reaches this point, whether or not a screen was tracked.
        trackDefaultEvent(trigger.getName(), new HashMap<String, Object>());

        return PluginExecutionResult.ExecutionFinished;
    }

    /**
     * Each helper calls the matching method on every tracker in list order; with no trackers
     * configured they do nothing.
     */
    private void trackDefaultEvent(String eventName, Map<String, Object> attributes) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackDefaultEvent(eventName, attributes);
        }
    }

    private void trackResourceEvent(String eventName, Map<String, Object> attributes) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackResourceEvent(eventName, attributes);
        }
    }

    private void trackRevenueEvent(String eventName, Map<String, Object> attributes) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackRevenueEvent(eventName, attributes);
        }
    }

    private void trackDeviceTokenReceived(String eventName, Map<String, Object> attributes) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackDeviceTokenReceived(eventName, attributes);
        }
    }

    private void trackScreen(String screenName) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackScreen(screenName);
        }
    }

    @Override
    public void notifyEvent(Event event) {
        // The name is a prefix for the event type followed by the ad_format value. An impression
        // with ad_format "banner" gives "impression_banner"; a click without ad_format gives just
        // "click_". The attributes, ad_format included, are passed on unchanged.
        String triggerName = "";
        if ("AdvertisingEvent_Impression".equals(event.getType())) {
            triggerName += "impression_";
        } else if ("AdvertisingEvent_Click".equals(event.getType())) {
            triggerName += "click_";
        }
        if (event.getAttributes().containsKey("ad_format")) {
            triggerName += event.getAttributes().get("ad_format");
        }
        trackDefaultEvent(triggerName, event.getAttributes());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Only the first activity created is kept; onActivityDestroyed does not clear it, so
        // GameAnalytics is built with that activity.
        if (currentActivity == null) {
            currentActivity = activity;
            // Retries only while a configuration is pending; once an attempt gets past the
            // activity check the string is cleared, so later callbacks do not retry it.
            if (gameAnalyticsConfigurationString != null) {
                tryToInitializeGameAnalyticsTracker(gameAnalyticsConfigurationString);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    @Override
    public void applicationDidEnterBackground(Activity act) {
        logger.verbose("Application did enter background for %s", getIdentifier());
    }

    @Override
    public void applicationDidBecomeActive(Activity act) {
        // A second place to capture the activity, used when onActivityCreated has not supplied
        // one; it follows the same pending-configuration rule.
        if (currentActivity == null) {
            currentActivity = act;
            if (gameAnalyticsConfigurationString != null) {
                tryToInitializeGameAnalyticsTracker(gameAnalyticsConfigurationString);
            }
        }
        logger.verbose("Application did become active for %s", getIdentifier());
    }

    private void tryToInitializeGameAnalyticsTracker(String configurationString) {
        // if no current activity, not possible to setup GameAnalytics
        if (currentActivity == null) {
            logger.warn("Tried to initialize GameAnalytics before having an Activity.");
            return;
        }

        JSONObject jsonConfiguration;
        // Cleared before parsing, so once an activity exists this configuration is attempted only
        // once: a JSON or manifest error is logged and later callbacks do not retry it.
        gameAnalyticsConfigurationString = null;
        try {

            jsonConfiguration = new JSONObject(configurationString);
            boolean enabled = jsonConfiguration.getBoolean("enabled");

            Context applicationContext = AppEngine.instance().getApplicationContext();
            ApplicationInfo applicationInfo = applicationContext.getPackageManager()
                    .getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);

            // The key and secret come from manifest meta-data and must both be non-empty; they are
            // read even when enabled is false.
            String appKey = applicationInfo.metaData == null ? null : (String) applicationInfo.metaData.get("GameAnalyticsKey");
            String appSecret = applicationInfo.metaData == null ? null : (String) applicationInfo.metaData.get("GameAnalyticsSecret");

            if (enabled) {
                if (appKey != null && !appKey.isEmpty() && appSecret != null && !appSecret.isEmpty()) {
                    String[] availableCurrencies = null;
                    String[] availableItemTypes = null;
                    JSONArray jsonArray;

                    // Both arrays are optional. When a key is absent the tracker receives null
                    // rather than an empty array, and optString converts each element to its
                    // string form.
                    jsonArray = jsonConfiguration.optJSONArray("availableResourceCurrencies");
                    if (jsonArray != null) {
                        availableCurrencies = new String[jsonArray.length()];
                        for (int i = 0; i < availableCurrencies.length; i++) {
                            availableCurrencies[i] = jsonArray.optString(i);
                        }
                    }

                    jsonArray = jsonConfiguration.optJSONArray("availableResourceItemTypes");
                    if (jsonArray != null) {
                        availableItemTypes = new String[jsonArray.length()];
                        for (int i = 0; i < availableItemTypes.length; i++) {
                            availableItemTypes[i] = jsonArray.optString(i);
                        }
                    }

                    // Gets the captured activity and is appended after any trackers added in
                    // setup, so it receives each event last.
                    trackers.add(new GameAnalyticsTracker(currentActivity, appKey, appSecret, availableCurrencies, availableItemTypes));
                    logger.debug("GameAnalytics: ENABLED");
                } else {
                    logger.error("The configuration says to enable Game Analytics, but no app key and secret was defined; skipping Game Analytics setup");
                    logger.debug("Game Analytics: DISABLED");
                }
            } else {
                logger.debug("GameAnalytics: DISABLED");
            }

        } catch (JSONException e) {
            logger.error(e, "GameAnalytics setup - JSON Config error: %s", e.getMessage());
        } catch (PackageManager.NameNotFoundException e) {
            logger.error(e, "GameAnalytics setup - GameAnalyticsKey and GameAnalyticsSecret strings not found at Android Manifest");
        }
    }
}
