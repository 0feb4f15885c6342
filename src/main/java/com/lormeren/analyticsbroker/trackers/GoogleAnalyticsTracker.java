package com.lormeren.analyticsbroker.trackers;

import com.lormeren.analyticsbroker.AnalyticsTracker;
import com.lormeren.appengine.AppEngine;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

/**
 * This trackers sends screen tracking to Google Analytics
 *
 *
 */
public class GoogleAnalyticsTracker implements AnalyticsTracker {

	/**
	 * This one tracker instance carries every screen hit sent by this class.
	 */
	private final Tracker gaTracker;

	/**
	 * Creates a Google Analytics google tracker with the given tracking id
	 *
	 * @param trackingId Google Analytics tracking ID.
	 */
	public GoogleAnalyticsTracker(String trackingId) {
		GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(AppEngine.instance().getApplicationContext());
		gaTracker = googleAnalytics.newTracker(trackingId);
		// Automatic activity tracking is off, so screen hits come only from trackScreen and not
		// once per activity as well. Exception reporting is off, so this tracker sends no crash
		// hits.
		gaTracker.enableAdvertisingIdCollection(true);
		gaTracker.enableExceptionReporting(false);
		gaTracker.enableAutoActivityTracking(false);
	}

	/**
	 * Sends a screen view hit for the given screen
	 *
	 * @param screenName the screen name
	 */
	@Override
	public void trackScreen(String screenName) {
		// The screen name stays set on the tracker, so it also applies to any later hit sent
		// through it.
		gaTracker.setScreenName(screenName);
		gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * This method ignores any event
	 *
	 * @param triggerName the trigger name
	 * @param parameters the attributes dictionary. It may come with some extra values configured in dynamic parameters in the JSON. The "analytics_event_name" and others will come with the custom dynamic values if configured in the JSON. If you need to remove the key, just do parameters.remove(key) and the data won't be included.
	 */
	@Override
	public void trackDefaultEvent(String triggerName, Map<String, Object> parameters) {

	}

	/**
	 * This method ignores any event
	 *
	 * @param triggerName the trigger name
	 * @param parameters the attributes dictionary. It may come with some extra values configured in dynamic parameters in the JSON. The "analytics_event_name" and others will come with the custom dynamic values if configured in the JSON. If you need to remove the key, just do parameters.remove(key) and the data won't be included.
	 */
	@Override
	public void trackResourceEvent(String triggerName, Map<String, Object> parameters) {

	}

	/**
	 * This method ignores any event
	 *
	 * @param triggerName the trigger name
	 * @param parameters the attributes dictionary. It may come with some extra values configured in dynamic parameters in the JSON. The "analytics_event_name" and others will come with the custom dynamic values if configured in the JSON. If you need to remove the key, just do parameters.remove(key) and the data won't be included.
	 */
	@Override
	public void trackRevenueEvent(String triggerName, Map<String, Object> parameters) {

	}

	/**
	 * Device tokens are ignored. This tracker sends only screen views.
	 */
	@Override
	public void trackDeviceTokenReceived(String triggerName, Map<String, Object> attributes) {

	}
}
