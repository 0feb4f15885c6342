/*
 * Checks two things: a placement trigger fired before AdvertisingEvent_LazyInitialize gets a
 * not-ready answer, and lazy initialization then builds the placements from the ad model served
 * through ConfigServiceStandIn. The served tags are distinctive strings, so the tag lists read
 * back from AdManager show which model was used.
 */
package com.lormeren.smartads;

import static org.junit.Assert.assertEquals;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.EventRecorder;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.configservice.ConfigServiceStandIn;
import com.lormeren.example.ExampleActivity;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartAdsLazyInitializeTest {
    private static ConfigServiceStandIn configService;

    @BeforeClass
    public static void startConfigService() throws Exception {
        configService = SmartAdsTestSupport.serve(SmartAdsTestSupport.adModel(30, 0, 30, 30,
                "[{\"network\": \"ADMOB\", \"value\": \"served-banner\"}]",
                "[{\"network\": \"ADMOB\", \"value\": \"served-interstitial\"}]"));
    }

    @AfterClass
    public static void stopConfigService() {
        configService.stop();
    }

    @Test
    public void lazyInitializeBuildsTheServedAdModelAndEarlierPlacementTriggersGetNoAd() {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        EventRecorder recorder = new EventRecorder("BannerEvent_AdsResult", "BannerEvent_AdsReady");

        // Fired before any initialization: SmartAds still answers with an AdsResult that names the
        // trigger, with isAdReady false.
        AppEngine.instance().executeTrigger("LevelWon", "{}", activity);
        Event early = recorder.await("BannerEvent_AdsResult");
        assertEquals("LevelWon", SmartAdsTestSupport.value(early, "triggerName"));
        assertEquals(false, SmartAdsTestSupport.value(early, "isAdReady"));

        AppEngine.instance().executeTrigger("AdvertisingEvent_LazyInitialize", "{}", activity);
        recorder.await("BannerEvent_AdsReady");
        // Each placement's tags list holds only the values from the served JSON, one per tag
        // entry, in order.
        assertEquals(Arrays.asList("served-banner"), AdManager.instance().getAds().getStandard("banner").tags);
        assertEquals(Arrays.asList("served-interstitial"), AdManager.instance().getAds().getInterstitial("interstitial").tags);
    }
}
