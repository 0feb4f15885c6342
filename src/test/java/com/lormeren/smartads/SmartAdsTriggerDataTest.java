/*
 * Checks that trigger data naming a tag and a network sets up a banner and an interstitial
 * directly, in place of the served model's tags. ShowBanner data with position TOP_LEFT must put
 * the AppLovin view at the top left of ad_container and yield only one impression over a second.
 * LevelWon data must lead to exactly one interstitial impression. impressions counts events per
 * ad_unit, so other placements' impressions are ignored.
 */
package com.lormeren.smartads;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinAdView;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.EventRecorder;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.configservice.ConfigServiceStandIn;
import com.lormeren.example.ExampleActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartAdsTriggerDataTest {
    private static ConfigServiceStandIn configService;

    @BeforeClass
    public static void startConfigService() throws Exception {
        configService = SmartAdsTestSupport.serve(SmartAdsTestSupport.adModel(30, 0, 30, 30,
                "[{\"network\": \"ADMOB\", \"value\": \"model-banner\"}]",
                "[{\"network\": \"ADMOB\", \"value\": \"model-interstitial\"}]"));
    }

    @AfterClass
    public static void stopConfigService() {
        configService.stop();
    }

    @Test
    public void triggerDataSetsUpABannerAndAnInterstitialDirectly() {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ViewGroup container = activity.findViewById(activity.getResources().getIdentifier("ad_container", "id", activity.getPackageName()));
        EventRecorder recorder = new EventRecorder("BannerEvent_AdsReady", "BannerEvent_AdsResult", "AdvertisingEvent_Impression");
        AppEngine.instance().executeTrigger("AdvertisingEvent_LazyInitialize", "{}", activity);
        recorder.await("BannerEvent_AdsReady");

        AppEngine.instance().executeTrigger("ShowBanner",
                "{\"smartads\": {\"tag\": \"zone=trigger-banner\", \"network\": \"APPLOVIN\", \"position\": \"TOP_LEFT\"}}", activity);
        // Waits for one further impression at a time until one carries the trigger's tag;
        // impressions with other ad units are passed over.
        while (impressions(recorder, "zone=trigger-banner") == 0) {
            recorder.await("AdvertisingEvent_Impression", recorder.count("AdvertisingEvent_Impression") + 1);
        }
        // The last AppLovinAdView child found is kept; if there is none, banner stays null and the
        // next line throws.
        View banner = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof AppLovinAdView) {
                banner = container.getChildAt(i);
            }
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        // getRules() is indexed by rule constant, and RelativeLayout.TRUE there means the rule is
        // set without an anchor view.
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
        // The banner refreshes after 60 seconds, not 60 milliseconds.
        EventRecorder.pass(1000);
        // Still one impression after 1000 ms, so the refresh interval was not read as
        // milliseconds.
        assertEquals(1, impressions(recorder, "zone=trigger-banner"));

        // The first LevelWon carries the data. Plain LevelWon triggers then repeat every 100 ms
        // until the newest AdsResult is ready, or until 100 results have been counted since
        // startup.
        AppEngine.instance().executeTrigger("LevelWon", "{\"smartads\": {\"tag\": \"zone=trigger-interstitial\", \"network\": \"APPLOVIN\"}}", activity);
        int results = recorder.count("BannerEvent_AdsResult");
        do {
            EventRecorder.pass(100);
            AppEngine.instance().executeTrigger("LevelWon", "{}", activity);
        } while (!(Boolean) SmartAdsTestSupport.value(recorder.await("BannerEvent_AdsResult", ++results), "isAdReady") && results < 100);
        // 200 ms lets the shown ad's impression be recorded before it is counted.
        EventRecorder.pass(200);
        assertEquals(1, impressions(recorder, "zone=trigger-interstitial"));
    }

    /**
     * The synchronized modifier locks the class, and the inner block locks the recorder while its
     * events are scanned. Only impressions whose ad_unit equals the given tag are counted.
     */
    private static synchronized int impressions(EventRecorder recorder, String adUnit) {
        int count = 0;
        synchronized (recorder) {
            for (Event event : recorder.events) {
                if (event.getType().equals("AdvertisingEvent_Impression") && adUnit.equals(SmartAdsTestSupport.value(event, "ad_unit"))) {
                    count++;
                }
            }
        }
        return count;
    }
}
