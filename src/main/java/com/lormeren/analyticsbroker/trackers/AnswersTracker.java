package com.lormeren.analyticsbroker.trackers;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.lormeren.analyticsbroker.AnalyticsTracker;
import com.lormeren.appengine.log.Logger;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * Tracker that tracks Screen, Purchase and Custom events
 */
public class AnswersTracker implements AnalyticsTracker {

	private final Logger logger = Logger.getLogger("analyticsbroker", this.getClass().getName());

	/**
	 * Tracks a screen as a contentView event
	 * <p>
	 * @param screenName name of the screen to be tracked
	 */
	@Override
	public void trackScreen(String screenName) {
		// Each screen is logged as a content view with the fixed content type "screen".
		ContentViewEvent e = new ContentViewEvent();
		e.putContentType("screen");
		e.putContentName(screenName);
		Answers.getInstance().logContentView(e);
	}

	/**
	 * Tracks a custom event.
	 * If the default event analytics_event_name is set in JSON, that name will be used, otherwise, the trigger name will be used.
	 * <p>
	 * @param triggerName the trigger name
	 * @param parameters the attributes dictionary. It may come with some extra values configured in dynamic parameters in the JSON. The "analytics_event_name" and others will come with the custom dynamic values if configured in the JSON. If you need to remove the key, just do parameters.remove(key) and the data won't be included.
	 */
	@Override
	public void trackDefaultEvent(String triggerName, Map<String, Object> parameters) {

		String eventName = triggerName;
		// This removes the key from the caller's own map, so the caller sees it gone afterwards.
		// trackResourceEvent works on a copy instead.
		if (parameters.containsKey("analytics_event_name")) {
			eventName = (String) parameters.get("analytics_event_name");
			parameters.remove("analytics_event_name");
		}
		CustomEvent event = new CustomEvent(eventName);
		for (String key : parameters.keySet()) {
			// A null value throws on toString, and the event is then never logged.
			event.putCustomAttribute(key, parameters.get(key).toString());
		}
		logger.verbose("Event: %s - attributes: %s", eventName, parameters);
		Answers.getInstance().logCustom(event);
	}

	/**
	 * Tracks a revenue (purchase) event
	 * <p>
	 * @param triggerName the trigger name
	 * @param parameters the attributes dictionary. It may come with some extra values configured in dynamic parameters in the JSON. The "analytics_event_name" and others will come with the custom dynamic values if configured in the JSON. If you need to remove the key, just do parameters.remove(key) and the data won't be included.
	 */
	@Override
	public void trackRevenueEvent(String triggerName, Map<String, Object> parameters) {

		String itemType = (String) parameters.get("item_type");
		String itemId = (String) parameters.get("item_id");
		String currencyIso = (String) parameters.get("currency");
		// item_price must be a numeric String. If it is missing or not a number, the event is
		// dropped by an exception.
		double value = Double.valueOf((String) parameters.get("item_price"));
		//might come null
		String name = (String) parameters.get("item_name");
		// An empty or missing name is replaced with "not set".
		if (name == null || name.equals("")){
			name = "not set";
		}

		// The double is rounded to 16 significant digits. For example, 4.99 becomes
		// 4.990000000000000 rather than its exact binary expansion.
		BigDecimal price = new BigDecimal(value, MathContext.DECIMAL64);

		PurchaseEvent e = new PurchaseEvent();
		// A null or unknown ISO code throws here, before anything is logged.
		e.putCurrency(Currency.getInstance(currencyIso));
		e.putItemPrice(price);
		e.putSuccess(true);
		e.putItemName(name);
		e.putItemType(itemType);
		e.putItemId(itemId);

		// All parameters, including currency, item_price and item_name, are also sent as custom
		// attributes. A null value is left out.
		for (String s : parameters.keySet()) {
			if (parameters.get(s) != null) {
				e.putCustomAttribute(s, parameters.get(s).toString());
			}
		}

		logger.verbose("Revenue event - price: %s, currency: %s, item name: %s, " +
				"item type: %s, item id: %s, other attributes: %s", price, currencyIso, name, itemType, itemId, parameters);
		Answers.getInstance().logPurchase(e);
	}

	/**
	 * Tracks a Resource event as a custom event
	 *
	 * @param triggerName the trigger name
	 * @param parameters the attributes dictionary. It may come with some extra values configured in dynamic parameters in the JSON. The "analytics_event_name" and others will come with the custom dynamic values if configured in the JSON. If you need to remove the key, just do parameters.remove(key) and the data won't be included.
	 */
	@Override
	public void trackResourceEvent(String triggerName, Map<String, Object> parameters) {
		// This copy keeps the caller's map unchanged when analytics_event_name is removed.
		Map<String, Object> temparameters = new HashMap<>(parameters);
		String eventName = triggerName;
		if (temparameters.containsKey("analytics_event_name")) {
			eventName = (String) temparameters.get("analytics_event_name");
			temparameters.remove("analytics_event_name");
		}
		CustomEvent event = new CustomEvent(eventName);
		for (String key : temparameters.keySet()) {
			event.putCustomAttribute(key, temparameters.get(key).toString());
		}
		logger.verbose("Event: %s- attributes: %s", eventName, temparameters);
		Answers.getInstance().logCustom(event);
	}

	@Override
	public void trackDeviceTokenReceived(String triggerName, Map<String, Object> parameters) {

	}
}
