/*
 * Sends default and resource events to Firebase Analytics through one FirebaseAnalytics instance
 * taken at construction; screen, revenue and device-token calls do nothing. Each tracked call
 * copies the incoming map, chooses an event name, turns every kept value into a string in a Bundle
 * and logs it.
 */
package com.lormeren.analyticsbroker.trackers;

import android.os.Bundle;

import com.lormeren.analyticsbroker.AnalyticsTracker;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.log.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class FirebaseTracker implements AnalyticsTracker {

    private final Logger logger = Logger.getLogger("analyticsbroker", this.getClass().getName());
    private final FirebaseAnalytics firebaseAnalytics;

    public FirebaseTracker() {
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(AppEngine.instance().getApplicationContext());
    }

    @Override
    public void trackScreen(String screenName) {
    }

    @Override
    public void trackDefaultEvent(String triggerName, Map<String, Object> parameters) {

        // Working on a copy means removing analytics_event_name leaves the caller's map as it was.
        Map<String, Object> temparameters = new HashMap<>(parameters);
        String eventName = triggerName;

        // The analytics_event_name value overrides the trigger name and is not sent as a
        // parameter.
        if (temparameters.containsKey("analytics_event_name")) {
            eventName = (String) temparameters.get("analytics_event_name");
            temparameters.remove("analytics_event_name");
        }

        Bundle bundle = new Bundle();
        for (String s : temparameters.keySet()) {
            bundle.putString(s, temparameters.get(s).toString());
        }

        logger.verbose("Default Event: %s - parameters: %s", eventName, temparameters);
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    @Override
    public void trackDeviceTokenReceived(String triggerName, Map<String, Object> parameters) {

    }

    @Override
    public void trackResourceEvent(String triggerName, Map<String, Object> parameters) {
        Map<String, Object> temparameters = new HashMap<>(parameters);

        String eventName;
        String resourceFlow;
        // Only the presence of source_type decides the flow, so a map with neither key is logged
        // as spend_virtual_currency with a null category.
        if (temparameters.containsKey("source_type")){
            resourceFlow = (String)temparameters.get("source_type");
            eventName = "earn_virtual_currency";
        } else {
            resourceFlow = (String)temparameters.get("sink_type");
            eventName = "spend_virtual_currency";
        }
        String itemType = (String)temparameters.get("item_type");
        String itemId = (String)temparameters.get("item_id");
        // Integer.valueOf throws NumberFormatException when item_quantity is missing or not an
        // integer string.
        Integer itemQuantity = Integer.valueOf((String)temparameters.get("item_quantity"));

        /*
         * Required parameters, we need to remove all and add new ones.
         */
        temparameters.remove("analytics_event_name");
        // Input keys are renamed to Firebase's names, e.g. {source_type:"shop", item_type:"gems",
        // item_id:"g1", item_quantity:"5"} becomes {item_category:"shop",
        // virtual_currency_name:"gems", item_id:"g1", quantity:5}.
        temparameters.remove("source_type");
        temparameters.remove("sink_type");
        temparameters.remove("item_type");
        temparameters.remove("item_id");
        temparameters.remove("item_quantity");
        temparameters.put("virtual_currency_name", itemType);
        temparameters.put("quantity", itemQuantity);
        temparameters.put("item_category", resourceFlow);
        temparameters.put("item_id", itemId);

        logger.verbose("Resource event: %s - parameters: %s", eventName, temparameters);

        Bundle bundle = new Bundle();
        for (String s : temparameters.keySet()) {
            Object value = temparameters.get(s);
            // Null values, such as an absent item_type, are left out of the bundle.
            if (value != null){
                bundle.putString(s, value.toString());
            }
        }
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    @Override
    public void trackRevenueEvent(String triggerName, Map<String, Object> attributes) {
    }
}
