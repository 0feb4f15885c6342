/*
 * The contract every provider wrapper implements; the broker calls the same method on each
 * registered tracker, so every tracker must accept every kind of event.
 */
package com.lormeren.analyticsbroker;

import java.util.Map;

public interface AnalyticsTracker {

    public void trackDefaultEvent(String eventName, Map<String, Object> attributes);

    public void trackResourceEvent(String eventName, Map<String, Object> attributes);

    public void trackRevenueEvent(String eventName, Map<String, Object> attributes);

    public void trackDeviceTokenReceived(String eventName, Map<String, Object> attributes);

    public void trackScreen(String screenName);

}
