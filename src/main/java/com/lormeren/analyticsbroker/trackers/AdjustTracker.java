package com.lormeren.analyticsbroker.trackers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.lormeren.analyticsbroker.AnalyticsTracker;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.log.Logger;

import java.util.Map;

/**
 * Sends only triggers that have an event token to Adjust. It also registers itself for activity
 * lifecycle callbacks so that Adjust is resumed and paused along with the app's activities.
 */
public class AdjustTracker implements AnalyticsTracker, Application.ActivityLifecycleCallbacks {

    private Logger logger = Logger.getLogger("analyticsbroker", this.getClass().getName());

    private Map<String, String> eventTokens;

    /**
     * Initializes Adjust
     * <p>
     * @param appToken     the app token generated in the adjust dashboard
     * @param environment the Adjust environment; "sandbox" selects the sandbox, anything else selects production
     * @param eventTokens    map from trigger names to adjust-generated event tokens
     */
    public AdjustTracker(String appToken, final String environment, Map<String, String> eventTokens) {
        //Creates Adjust Config object, if environment is "sandbox" it sets the Adjust Config environment as "sandbox"
        final String environmentName = "sandbox".equals(environment) ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        // Both the SDK and the lifecycle registration use the application from AppEngine, so
        // AppEngine must be set up before this tracker is built.
        Adjust.onCreate(new AdjustConfig(AppEngine.instance().getApplication(), appToken, environmentName));
        // An activity that resumed before the callbacks are registered gives no onActivityResumed,
        // so the first resume is signalled here by hand.
        Adjust.onResume();

        //Registers the Activity Life cycle callbacks in the current application
        AppEngine.instance().getApplication().registerActivityLifecycleCallbacks(this);
        // The map is not copied or null-checked. Triggers missing from it are skipped, but a null
        // map makes every track call throw in createEventForTrigger.
        this.eventTokens = eventTokens;
    }

    /*
     *  Adjust don't have screen tracking.
     */
    @Override
    public void trackScreen(String screenName) {
    }

    /**
     * Tracks the event mapped to the trigger, if it has an event token.
     *
     * @param attributes the attributes dictionary. It may come with some extra values configured in dynamic parameters in the JSON. The "analytics_event_name" and others will come with the custom dynamic values if configured in the JSON. If you need to remove the key, just do parameters.remove(key) and the data won't be included.
     */
    @Override
    public void trackDefaultEvent(String triggerName, Map<String, Object> attributes) {
        AdjustEvent adjustEvent = createEventForTrigger(triggerName);
        if (adjustEvent != null) {
            logger.verbose("Default Event - attributes: %s", attributes);
            addAttributesFromDictionary(attributes, adjustEvent);
            Adjust.trackEvent(adjustEvent);
        }
    }

    /**
     * Tracks A revenue (purchase) event
     * <p>
     * @param attributes the attributes dictionary. It may come with some extra values configured in dynamic parameters in the JSON. The "analytics_event_name" and others will come with the custom dynamic values if configured in the JSON. If you need to remove the key, just do parameters.remove(key) and the data won't be included.
     */
    @Override
    public void trackRevenueEvent(String triggerName, Map<String, Object> attributes) {
        final AdjustEvent adjustEvent = createEventForTrigger(triggerName);
        if (adjustEvent == null) {
            return;
        }
        // All three values must be Strings or the cast throws. A missing or non-numeric item_price
        // throws from Double.valueOf, and the event is then never sent.
        String currency = (String) attributes.get("currency");
        double itemPrice = Double.valueOf((String) attributes.get("item_price"));
        String orderId = (String) attributes.get("order_id");
        adjustEvent.setRevenue(itemPrice, currency);

        // An empty order id is treated the same as a missing one, so no order id is set on the
        // event.
        if ( (orderId != null) && (!orderId.equals("")) ) {
            adjustEvent.setOrderId(orderId);
        }

        // Currency, item_price and order_id are also sent again here as gzc_ parameters, alongside
        // the revenue fields.
        addAttributesFromDictionary(attributes, adjustEvent);
        logger.verbose("Revenue event - currency: %s, value: %s, order id: %s, other attributes: %s", currency, itemPrice, orderId, attributes);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Tracks a Resource Sink or Source Event
     * <p>
     * @param attributes the attributes dictionary. It may come with some extra values configured in dynamic parameters in the JSON. The "analytics_event_name" and others will come with the custom dynamic values if configured in the JSON. If you need to remove the key, just do parameters.remove(key) and the data won't be included.
     */
    @Override
    public void trackResourceEvent(String triggerName, Map<String, Object> attributes) {
        AdjustEvent adjustEvent = createEventForTrigger(triggerName);
        if (adjustEvent != null) {
            logger.verbose("Resource Event - attributes: %s", attributes);
            addAttributesFromDictionary(attributes, adjustEvent);
            Adjust.trackEvent(adjustEvent);
        }
    }

    /**
     * A device_token_string key that is present but holds null still passes null to setPushToken.
     */
    @Override
    public void trackDeviceTokenReceived(String triggerName, Map<String, Object> attributes) {
        if (attributes.containsKey("device_token_string")) {
            String deviceToken = (String) attributes.get("device_token_string");
            Adjust.setPushToken(deviceToken);
            logger.debug("Adjust setPushToken %s", deviceToken);
        } else {
            logger.debug("Param %s not found", "device_token_string");
        }
    }

    /**
     * Receive a dictionary style object and add its items into the event
     *
     * @param parameters dictionary object to iterate
     * @param adjEvent current event
     */
    public void addAttributesFromDictionary(Map<String, Object> parameters, AdjustEvent adjEvent) {
        if (parameters != null) {
            for (Map.Entry<String, Object> eventData : parameters.entrySet()) {
                // Every key gets the gzc_ prefix, e.g. "item_price" becomes "gzc_item_price". The
                // same pair goes out as both a callback and a partner parameter. A null value is
                // left out.
                String key = "gzc_" + eventData.getKey();
                if (eventData.getValue() != null) {
                    adjEvent.addCallbackParameter(key, eventData.getValue().toString());
                    adjEvent.addPartnerParameter(key, eventData.getValue().toString());
                }
            }
        }
    }

    /**
     * Creates an Adjust Event from the Trigger Event's Name
     *
     * @param triggerEventName Trigger Event Name
     * @return Adjusts Event, or null if the trigger has no event token
     */
    private AdjustEvent createEventForTrigger(String triggerEventName) {
        // A null token is the only thing that stops an event. An empty token still builds an
        // AdjustEvent.
        String eventToken = eventTokens.get(triggerEventName);
        if (eventToken == null) {
            logger.debug("Adjust event without token won't be tracked. Trigger name: %s", triggerEventName);
            return null;
        }
        return new AdjustEvent(eventToken);
    }

    /**
     * The empty callbacks are required by ActivityLifecycleCallbacks. Only resume and pause matter
     * to Adjust.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { /*Not Implemented*/ }

    @Override
    public void onActivityStarted(Activity activity) { /*Not Implemented*/ }

    @Override
    public void onActivityStopped(Activity activity) { /*Not Implemented*/ }

    /**
     * Resumes Adjust when any Activity comes back to the "top"
     *
     * @param activity Activity that has resumed.
     */
    @Override
    public void onActivityResumed(Activity activity) { Adjust.onResume(); }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { /*Not Implemented*/ }

    @Override
    public void onActivityDestroyed(Activity activity) { }

    /**
     * Pauses Adjust when any Activity goes to background
     *
     * @param activity The Activity has paused.
     */
    @Override
    public void onActivityPaused(Activity activity) { Adjust.onPause();}
}
