package com.lormeren.smartads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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
public class SmartAdsBannerTest {
    private static ConfigServiceStandIn configService;

    @BeforeClass
    public static void startConfigService() throws Exception {
        // Level 1 has no fill, level 2 loads; the banner refreshes every 2 seconds.
        configService = SmartAdsTestSupport.serve(SmartAdsTestSupport.adModel(30, 0, 30, 2,
                "[{\"network\": \"ADMOB\", \"value\": \"banner-nofill\"}, {\"network\": \"APPLOVIN\", \"value\": \"zone=banner\"}]",
                "[{\"network\": \"ADMOB\", \"value\": \"interstitial\"}]"));
    }

    @AfterClass
    public static void stopConfigService() {
        configService.stop();
    }

    @Test
    public void bannerTriggerShowsTheCascadedBannerAtItsPositionRefreshesItAndHidesIt() {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ViewGroup container = activity.findViewById(activity.getResources().getIdentifier("ad_container", "id", activity.getPackageName()));
        EventRecorder recorder = new EventRecorder("BannerEvent_AdsReady", "BannerEvent_OnNoFill", "BannerEvent_OnReceiveAd",
                "BannerEvent_OnBannerMetrics", "AdvertisingEvent_Impression");
        AppEngine.instance().executeTrigger("AdvertisingEvent_LazyInitialize", "{\"smartads\": {\"hidesStandardBannerInitially\": true}}", activity);
        recorder.await("BannerEvent_AdsReady");
        EventRecorder.pass(200);
        assertEquals(0, recorder.count("AdvertisingEvent_Impression"));

        // ShowBanner: {"placement": "banner", "position": "BOTTOM_CENTER", "offsetY": "10"}
        AppEngine.instance().executeTrigger("ShowBanner", "{}", activity);

        Event impression = recorder.await("AdvertisingEvent_Impression");
        assertEquals(NetworkType.APPLOVIN, SmartAdsTestSupport.value(impression, "ad_network"));
        assertEquals(2, SmartAdsTestSupport.value(impression, "ad_waterfall_level"));
        assertEquals(1, recorder.count("BannerEvent_OnNoFill"));
        assertEquals("banner", SmartAdsTestSupport.value(recorder.await("BannerEvent_OnReceiveAd"), "adPlacement"));
        assertEquals("banner", SmartAdsTestSupport.value(recorder.await("BannerEvent_OnBannerMetrics"), "adPlacement"));
        assertEquals(1, container.getChildCount());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getChildAt(0).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_IN_PARENT]);
        assertEquals(0, params.leftMargin);
        assertEquals(10, params.topMargin);

        // The refresh runs the waterfall again from its top level and replaces the banner.
        recorder.await("AdvertisingEvent_Impression", 2);
        assertEquals(2, recorder.count("BannerEvent_OnNoFill"));

        AppEngine.instance().executeTrigger("HideBanner", "{}", activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertEquals(View.GONE, container.getChildAt(container.getChildCount() - 1).getVisibility());
    }
}
