/*
 * Checks the timing rules around showing the interstitial. These are the events needed before the
 * first show, the cooldown after a show, the move to a better waterfall level, and a placement
 * whose display probability is 0. The served model sets a 4 s cooldown, two placement events and a
 * 1 s retry. Each LevelWon is tied to its answer through the recorder's running counts: the second
 * AdsResult, then the third, then the fourth. Waits with EventRecorder.pass put the triggers
 * before or after the cooldown.
 */
package com.lormeren.smartads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.EventRecorder;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.configservice.ConfigServiceStandIn;
import com.lormeren.example.ExampleActivity;
import com.lormeren.smartads.adremote.model.NetworkType;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartAdsInterstitialTest {
    private static ConfigServiceStandIn configService;

    @BeforeClass
    public static void startConfigService() throws Exception {
        // Cooldown 4 s, two placement events before the first show, better ads retried after 1 s.
        configService = SmartAdsTestSupport.serve(SmartAdsTestSupport.adModel(4, 2, 1, 30,
                "[{\"network\": \"ADMOB\", \"value\": \"banner\"}]",
                "[{\"network\": \"UNITY_ADS\", \"value\": \"gameId=example&placement=video\"}, {\"network\": \"ADMOB\", \"value\": \"interstitial\"}]"));
    }

    @AfterClass
    public static void stopConfigService() {
        configService.stop();
    }

    @Test
    public void interstitialTriggerShowsTheBestLoadedAdOnceEventCountAndCooldownAllow() {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        EventRecorder recorder = new EventRecorder("BannerEvent_AdsReady", "BannerEvent_AdsResult", "BannerEvent_FullscreenAdNotReadyToShow",
                "BannerEvent_OnFailedToReceiveAd", "BannerEvent_OnReceiveAd", "BannerEvent_OnReadyToPresent", "AdvertisingEvent_Impression",
                "BannerEvent_OnPresentScreen", "BannerEvent_OnDismissScreen");
        AppEngine.instance().executeTrigger("AdvertisingEvent_LazyInitialize", "{\"smartads\": {\"hidesStandardBannerInitially\": true}}", activity);
        recorder.await("BannerEvent_AdsReady");

        // Level 1 (Unity Ads) fails while its SDK starts, level 2 loads; after the 1 s retry
        // interval the initialized level 1 replaces it.
        recorder.await("BannerEvent_OnFailedToReceiveAd");
        recorder.await("BannerEvent_OnReceiveAd");
        // 2000 ms covers the 1 s retry interval, so the level 1 ad is in place before any LevelWon
        // below.
        EventRecorder.pass(2000);

        // First LevelWon: one placement event of the two needed.
        AppEngine.instance().executeTrigger("LevelWon", "{}", activity);
        // This is the first AdsResult. A not-ready answer also posts FullscreenAdNotReadyToShow,
        // hence that count of 1.
        assertEquals(false, SmartAdsTestSupport.value(recorder.await("BannerEvent_AdsResult"), "isAdReady"));
        assertEquals(1, recorder.count("BannerEvent_FullscreenAdNotReadyToShow"));

        // The second event meets eventsToEnableInterstitial of 2, and no earlier show has started
        // a cooldown, so the ad is shown.
        AppEngine.instance().executeTrigger("LevelWon", "{}", activity);
        Event result = recorder.await("BannerEvent_AdsResult", 2);
        assertEquals(true, SmartAdsTestSupport.value(result, "isAdReady"));
        assertEquals("interstitial", SmartAdsTestSupport.value(result, "adPlacement"));
        Event dismiss = recorder.await("BannerEvent_OnDismissScreen");
        // The dismiss event carries the name of the trigger that caused the show.
        assertEquals("LevelWon", SmartAdsTestSupport.value(dismiss, "triggerName"));
        Event impression = recorder.await("AdvertisingEvent_Impression");
        assertEquals(NetworkType.UNITY_ADS, SmartAdsTestSupport.value(impression, "ad_network"));
        // Levels count from 1, and the Unity Ads entry is first in the served interstitialTags.
        assertEquals(1, SmartAdsTestSupport.value(impression, "ad_waterfall_level"));
        assertEquals("interstitial", SmartAdsTestSupport.value(impression, "ad_placement"));
        assertEquals(1, recorder.count("BannerEvent_OnReadyToPresent"));
        assertEquals(1, recorder.count("BannerEvent_OnPresentScreen"));

        // The waterfall reloads after the dismissal, but the cooldown holds the next show back.
        recorder.await("BannerEvent_OnReceiveAd", 2);
        AppEngine.instance().executeTrigger("LevelWon", "{}", activity);
        assertEquals(false, SmartAdsTestSupport.value(recorder.await("BannerEvent_AdsResult", 3), "isAdReady"));
        assertEquals(2, recorder.count("BannerEvent_FullscreenAdNotReadyToShow"));

        // A loaded placement with display probability 0 is never ready, however often it is asked.
        AdManager.instance().setupInterstitial("interstitial", "ADMOB", "never", 0, 1, 1);
        // 4000 ms lets the never ad load and lets the cooldown from the first show run out.
        EventRecorder.pass(4000);
        // Exactly one OnReceiveAd for never shows that the placement loaded, so its readiness
        // depends on the probability alone.
        assertEquals(1, received(recorder, "never"));
        // A thousand calls would almost surely expose any nonzero chance of readiness; with
        // probability 0 each must be false.
        for (int i = 0; i < 1000; i++) {
            assertFalse(AdManager.instance().isInterstitialReady("never", "LevelWon"));
        }
        AppEngine.instance().executeTrigger("LevelWon", "{}", activity);
        // The fourth result is ready because the cooldown has passed during the 4000 ms wait.
        assertEquals(true, SmartAdsTestSupport.value(recorder.await("BannerEvent_AdsResult", 4), "isAdReady"));
        recorder.await("BannerEvent_OnDismissScreen", 2);
    }

    /**
     * Counts recorded OnReceiveAd events for one adPlacement, holding the recorder's monitor while
     * its events list is scanned.
     */
    private static int received(EventRecorder recorder, String placement) {
        int count = 0;
        synchronized (recorder) {
            for (Event event : recorder.events) {
                if (event.getType().equals("BannerEvent_OnReceiveAd") && placement.equals(SmartAdsTestSupport.value(event, "adPlacement"))) {
                    count++;
                }
            }
        }
        return count;
    }
}
