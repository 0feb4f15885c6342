package com.lormeren.analyticsbroker.trackers;

import android.app.Activity;

import com.gameanalytics.sdk.GAResourceFlowType;
import com.gameanalytics.sdk.GameAnalytics;
import com.lormeren.analyticsbroker.AnalyticsTracker;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks a Revenue (purchase) event and also Resource events
 *
 */
public class GameAnalyticsTracker implements AnalyticsTracker {

	private final Logger logger = Logger.getLogger("analyticsbroker", this.getClass().getName());

	/**
	 * The build and resource lists are configured before initializeWithGameKey, so they are in
	 * place when the SDK starts. A null array skips that setting.
	 */
	public GameAnalyticsTracker(Activity activity, String gameKey, String gameSecret, String[] resourceCurrencies, String[] resourceItemTypes) {

		GameAnalytics.configureBuild(ApplicationInfo.getInstance().getAppVersion());

		if (resourceCurrencies != null) {
			GameAnalytics.configureAvailableResourceCurrencies(resourceCurrencies);
			logger.debug("GameAnalytics: Available Resource Currencies");
		}
		else {
			logger.debug("GameAnalytics: Resource Currencies not set");
		}

		if (resourceItemTypes != null) {
			GameAnalytics.configureAvailableResourceItemTypes(resourceItemTypes);
			logger.debug("GameAnalytics: Available Resource Item Types");
		}
		else {
			logger.debug("GameAnalytics: Resource Item Types not set");
		}

		// A failed initialization is only logged. The tracker is still created and later calls
		// still reach GameAnalytics.
		try {
			GameAnalytics.initializeWithGameKey(activity, gameKey, gameSecret);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}

	}

	/**
	 * This method ignores any event that isn't Resource Event or Revenue Event.
	 *
	 * @param triggerName the trigger name
	 * @param parameters the attributes dictionary. It may come with some extra values configured in
	 *                   dynamic parameters in the config.

	 */
	@Override
	public void trackDefaultEvent(String triggerName, Map<String, Object> parameters) {
	}

	/**
	 * Tracks a revenue (purchase) event
	 *
	 * @param attributes the attributes dictionary. It must always contains item type and item id
	 */
	@Override
	public void trackRevenueEvent(String triggerName, Map<String, Object> attributes) {
		String currency = (String) attributes.get("currency");
		double itemPrice = Double.valueOf((String) attributes.get("item_price"));
		String itemType = (String) attributes.get("item_type");
		String itemId = (String) attributes.get("item_id");
		String cart = (String) attributes.get("screen");
		String receipt = (String) attributes.get("receipt");
		// The price is converted to cents with rounding rather than truncation. For example, 0.29
		// * 100 is 28.999999999999996, which rounds to 29.
		Long amount = Math.round(itemPrice  * 100);

		logger.verbose("GA revenue event - screen: %s, item type: %s, item id: %s, currency: %s, price: %s (amount: %s)", cart, itemType, itemId, currency, itemPrice, amount);
		// intValue narrows the long, so amounts above Integer.MAX_VALUE cents wrap around.
		GameAnalytics.addBusinessEventWithCurrency(currency, amount.intValue(), itemType, itemId, cart, receipt, "","");
	}


	/**
	 * Tracks Resource events (source and sink).
	 *
	 * @param triggerName the trigger name
	 * @param parameters the attributes dictionary. It must always contains item type, item id and item quantity.
	 */
	@Override
	public void trackResourceEvent(String triggerName, Map<String, Object> parameters) {
		Map<String, Object> temparameters = new HashMap<>(parameters);

		GAResourceFlowType flowType;
		String itemType;
		// Here the source_type or sink_type value is sent as the item type, and item_type is sent
		// as the resource currency, as the log line labels show.
		if (temparameters.containsKey("source_type")){
			itemType = (String)temparameters.get("source_type");
			flowType = GAResourceFlowType.Source;
		} else {
			itemType = (String)temparameters.get("sink_type");
			flowType = GAResourceFlowType.Sink;
		}
		String currency = (String)temparameters.get("item_type");

		String itemId = (String)temparameters.get("item_id");
		// item_quantity must be an integer String. Otherwise Integer.valueOf throws and the event
		// is dropped.
		Integer quantity = Integer.valueOf((String)temparameters.get("item_quantity"));

		// A missing or empty item id is sent as "unavailable".
		if (itemId == null || "".equals(itemId)){
			itemId = "unavailable";
		}

		/*
		 * Logging
		 */
		logger.verbose("Resource Event - flow type: %s, currency: %s, quantity: %s, item type: %s, item id: %s", flowType == GAResourceFlowType.Source ? "source" : "sink", currency, quantity, itemType, itemId);
		GameAnalytics.addResourceEventWithFlowType(flowType, currency, quantity, itemType, itemId);
	}

	@Override
	public void trackDeviceTokenReceived(String triggerName, Map<String, Object> attributes) {

	}

	/*
	 * GameAnalytics doesn't do screen tracking, Google Analytics, a separate tracker will do that.
	 */
	@Override
	public void trackScreen(String screenName) {
	}
}
