/*
 * Checks that ad impression and click events posted on the shared EventDispatcher are forwarded to
 * the Firebase and Answers stubs. The assertions read those stubs' calls back from StubLog by tag.
 */
package com.lormeren.analyticsbroker;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import com.lormeren.appengine.StubLog;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBrokerAdEventTest {

    @Test
    public void adImpressionsAndClicksBecomeDefaultEventsNamedByAdFormat() {
        Map<String, Object> impression = new HashMap<String, Object>();
        impression.put("ad_format", "banner");
        impression.put("network", "admob");
        Map<String, Object> click = new HashMap<String, Object>();
        click.put("ad_format", "interstitial");
        // The event name joins the action and the ad_format value: an Impression with format
        // banner becomes impression_banner, and a Click with interstitial becomes
        // click_interstitial.
        EventDispatcher.getInstance().postEvent("AdvertisingEvent_Impression", this, impression);
        EventDispatcher.getInstance().postEvent("AdvertisingEvent_Click", this, click);

        // The whole posted map, network included, travels on as the event's parameters.
        assertThat(StubLog.lines("FirebaseAnalytics"), hasItem("logEvent impression_banner {ad_format=banner, network=admob}"));
        assertThat(StubLog.lines("FirebaseAnalytics"), hasItem("logEvent click_interstitial {ad_format=interstitial}"));
        assertThat(StubLog.lines("Answers"), hasItem("logCustom name=impression_banner customAttributes={ad_format=banner, network=admob}"));
        assertThat(StubLog.lines("Answers"), hasItem("logCustom name=click_interstitial customAttributes={ad_format=interstitial}"));
    }
}
