/*
 * Drives five triggers with different analyticsbroker payloads through AppEngine and checks how
 * each provider stub renders them. The event_type field picks plain, resource, revenue or
 * push-token handling, and the payload's other fields become parameters.
 */
package com.lormeren.analyticsbroker;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import android.app.Activity;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.StubLog;
import com.lormeren.example.ExampleActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBrokerTriggerTest {

    @Test
    public void triggerDataReachesEveryTrackerByEventType() {
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        AppEngine appEngine = AppEngine.instance();

        // No payload: Firebase logs the trigger name with no parameters. Adjust, whose full output
        // is asserted in order below, logs nothing for it.
        appEngine.executeTrigger("LevelStart", null, activity);
        // analytics_event_name renames the event to level_won and is not passed on; only level=1
        // remains as a parameter.
        appEngine.executeTrigger("LevelWon", "{\"analyticsbroker\": {\"analytics_event_name\": \"level_won\", \"level\": \"1\"}}", activity);
        // Resource payload: Firebase maps it to earn_virtual_currency, with source_type as
        // item_category and item_type as the currency name. GameAnalytics records a Source flow of
        // 50 coins with reward as the item type.
        appEngine.executeTrigger("CoinsEarned", "{\"analyticsbroker\": {\"event_type\": \"resource\", \"source_type\": \"reward\", \"item_type\": \"coins\", \"item_id\": \"level_reward\", \"item_quantity\": \"50\"}}", activity);
        // Revenue payload: Adjust gets revenue 4.99 in USD with the order id. GameAnalytics gets
        // an amount of 499, the price times 100, with screen as its cart type. Answers gets a
        // purchase with the price printed to fifteen decimals.
        appEngine.executeTrigger("PurchaseCompleted", "{\"analyticsbroker\": {\"event_type\": \"revenue\", \"currency\": \"USD\", \"item_price\": \"4.99\", \"order_id\": \"order-1\", \"item_type\": \"coin_pack\", \"item_id\": \"coins_500\", \"item_name\": \"500 Coins\", \"screen\": \"shop\", \"receipt\": \"receipt-1\"}}", activity);
        appEngine.executeTrigger("PushTokenReceived", "{\"analyticsbroker\": {\"event_type\": \"device_token_received\", \"device_token_string\": \"token-1\"}}", activity);

        // Expected Adjust parameters: every payload field except event_type, prefixed with gzc_
        // and listed in key order, sent both as callback and as partner parameters.
        String resourceParameters = "{gzc_item_id=level_reward, gzc_item_quantity=50, gzc_item_type=coins, gzc_source_type=reward}";
        String revenueParameters = "{gzc_currency=USD, gzc_item_id=coins_500, gzc_item_name=500 Coins, gzc_item_price=4.99, gzc_item_type=coin_pack, gzc_order_id=order-1, gzc_receipt=receipt-1, gzc_screen=shop}";
        assertEquals(Arrays.asList("onCreate appToken=exampleAdjustToken environment=sandbox", "onResume", "onResume",
                "trackEvent token=exlw01 revenue=null currency=null orderId=null callbackParameters={gzc_level=1} partnerParameters={gzc_level=1}",
                "trackEvent token=exce03 revenue=null currency=null orderId=null callbackParameters=" + resourceParameters + " partnerParameters=" + resourceParameters,
                "trackEvent token=expc02 revenue=4.99 currency=USD orderId=order-1 callbackParameters=" + revenueParameters + " partnerParameters=" + revenueParameters,
                "setPushToken token-1"), StubLog.lines("Adjust"));
        assertThat(StubLog.lines("FirebaseAnalytics"), hasItem("logEvent LevelStart {}"));
        assertThat(StubLog.lines("FirebaseAnalytics"), hasItem("logEvent level_won {level=1}"));
        assertThat(StubLog.lines("FirebaseAnalytics"), hasItem("logEvent earn_virtual_currency {item_category=reward, item_id=level_reward, quantity=50, virtual_currency_name=coins}"));
        assertThat(StubLog.lines("Answers"), hasItem("logCustom name=level_won customAttributes={level=1}"));
        assertThat(StubLog.lines("Answers"), hasItem("logCustom name=CoinsEarned customAttributes={item_id=level_reward, item_quantity=50, item_type=coins, source_type=reward}"));
        assertThat(StubLog.lines("Answers"), hasItem("logPurchase currency=USD itemPrice=4.990000000000000 success=true itemName=500 Coins itemType=coin_pack itemId=coins_500 customAttributes={currency=USD, item_id=coins_500, item_name=500 Coins, item_price=4.99, item_type=coin_pack, order_id=order-1, receipt=receipt-1, screen=shop}"));
        assertThat(StubLog.lines("GameAnalytics"), hasItem("addResourceEventWithFlowType flowType=Source currency=coins amount=50 itemType=reward itemId=level_reward"));
        assertThat(StubLog.lines("GameAnalytics"), hasItem("addBusinessEventWithCurrency currency=USD amount=499 itemType=coin_pack itemId=coins_500 cartType=shop receipt=receipt-1 store= signature="));

        // An app's own map may hold the item name with no value.
        Map<String, Object> purchase = new HashMap<String, Object>();
        purchase.put("event_type", "revenue");
        purchase.put("currency", "EUR");
        purchase.put("item_price", "1.99");
        // A null item_name yields itemName=not set in Answers, and the null entry is left out of
        // the custom attributes; the absent item type and id print as null.
        purchase.put("item_name", null);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("analyticsbroker", purchase);
        // This overload takes the data as a Map and passes no activity.
        appEngine.executeTrigger("PurchaseCompleted", data);
        assertThat(StubLog.lines("Answers"), hasItem("logPurchase currency=EUR itemPrice=1.990000000000000 success=true itemName=not set itemType=null itemId=null customAttributes={currency=EUR, item_price=1.99}"));
    }
}
