/*
 * Drives a banner through the SmartAds cascade with a config service serving an ad model. The
 * first level has no fill, the second loads, and the banner is placed, measured, refreshed and
 * hidden. It then checks standard banner network classes one by one: MoPub reloading, the size
 * each network's view reports, and how an AdMob failure code reaches a MediatorListener. The
 * recorder is created before the lazy initialisation so the ready and impression events are
 * caught, and the waits keep the steps in order.
 */
package com.lormeren.smartads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.EventRecorder;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.configservice.ConfigServiceStandIn;
import com.lormeren.example.ExampleActivity;
import com.lormeren.smartads.adnetwork.standard.AdNetworkStandard;
import com.lormeren.smartads.adnetwork.standard.networks.AdMobStandard;
import com.lormeren.smartads.adnetwork.standard.networks.AppLovinStandard;
import com.lormeren.smartads.adnetwork.standard.networks.FANStandard;
import com.lormeren.smartads.adnetwork.standard.networks.MoPubStandard;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.lormeren.smartads.mediation.MediatorListener;

import java.lang.reflect.Field;
import java.util.Arrays;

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
    public void bannerTriggerShowsTheCascadedBannerAtItsPositionRefreshesItAndHidesIt() throws Exception {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ViewGroup container = activity.findViewById(activity.getResources().getIdentifier("ad_container", "id", activity.getPackageName()));
        EventRecorder recorder = new EventRecorder("BannerEvent_AdsReady", "BannerEvent_OnNoFill", "BannerEvent_OnReceiveAd",
                "BannerEvent_OnBannerMetrics", "AdvertisingEvent_Impression");
        // hidesStandardBannerInitially keeps the banner back until ShowBanner, which the zero
        // impression count below checks.
        AppEngine.instance().executeTrigger("AdvertisingEvent_LazyInitialize", "{\"smartads\": {\"hidesStandardBannerInitially\": true}}", activity);
        recorder.await("BannerEvent_AdsReady");
        // Lets 200 ms pass so that an early impression would have had time to arrive.
        EventRecorder.pass(200);
        assertEquals(0, recorder.count("AdvertisingEvent_Impression"));

        // ShowBanner: {"placement": "banner", "position": "BOTTOM_CENTER", "offsetY": "10"}
        AppEngine.instance().executeTrigger("ShowBanner", "{}", activity);

        Event impression = recorder.await("AdvertisingEvent_Impression");
        assertEquals(NetworkType.APPLOVIN, SmartAdsTestSupport.value(impression, "ad_network"));
        // Level 2 is the APPLOVIN entry, reached after the single ADMOB no fill counted next.
        assertEquals(2, SmartAdsTestSupport.value(impression, "ad_waterfall_level"));
        assertEquals(1, recorder.count("BannerEvent_OnNoFill"));
        assertEquals("banner", SmartAdsTestSupport.value(recorder.await("BannerEvent_OnReceiveAd"), "adPlacement"));
        Event metrics = recorder.await("BannerEvent_OnBannerMetrics");
        assertEquals("banner", SmartAdsTestSupport.value(metrics, "adPlacement"));
        // One child: only the banner that loaded is added to the container.
        assertEquals(1, container.getChildCount());
        // The metrics give where the shown banner sits in the window, which its 10 px offset keeps below the top.
        int[] location = new int[2];
        container.getChildAt(0).getLocationInWindow(location);
        assertTrue(location[1] >= 10);
        Rect rect = (Rect) SmartAdsTestSupport.value(metrics, "metrics");
        assertEquals(location[0], rect.left);
        assertEquals(location[1], rect.top);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getChildAt(0).getLayoutParams();
        // BOTTOM_CENTER becomes bottom alignment plus centring. offsetY 10 becomes the top margin,
        // with no horizontal margin.
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_IN_PARENT]);
        assertEquals(0, params.leftMargin);
        assertEquals(10, params.topMargin);

        // The refresh runs the waterfall again from its top level and replaces the banner.
        recorder.await("AdvertisingEvent_Impression", 2);
        assertEquals(2, recorder.count("BannerEvent_OnNoFill"));

        AppEngine.instance().executeTrigger("HideBanner", "{}", activity);
        // Runs the main looper's pending work so that HideBanner has taken effect before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, container.getVisibility());
        // The container turns INVISIBLE, and its last child, the banner added by the refresh,
        // turns GONE.
        assertEquals(View.GONE, container.getChildAt(container.getChildCount() - 1).getVisibility());

        // A MoPub banner loads and is reloaded: it counts as loading until it answers, and the new
        // banner replaces the old one in its view.
        MoPubStandard mopub = new MoPubStandard("mopub-banner", activity);
        mopub.loadRequest();
        // isLoading is true straight after loadRequest, before any answer arrives.
        assertTrue(mopub.isLoading());
        EventRecorder.pass(100);
        // A second load after the first had 100 ms to answer. The single child checked below shows
        // the new banner replaced the old one.
        mopub.loadRequest();
        EventRecorder.pass(100);
        ViewGroup mopubView = (ViewGroup) mopub.getView();
        assertEquals(1, mopubView.getChildCount());

        // Each banner reports its own size wherever it is laid out, here 10 px in and 20 px down.
        mopubView.getChildAt(0).layout(10, 20, 330, 70);
        AdMobStandard admob = new AdMobStandard("admob-banner", activity);
        for (AdNetworkStandard standard : Arrays.asList(admob, new AppLovinStandard("zone=banner", activity), new FANStandard("fan-banner", activity), mopub)) {
            // MoPub's view is a container whose child was laid out above. The other views are laid
            // out directly.
            if (standard != mopub) {
                standard.getView().layout(10, 20, 330, 70);
            }
            // Uses the class name as the message and a delta of 0, so a failure names the network.
            assertEquals(standard.getClass().getSimpleName(), 320, standard.getSize().width(), 0);
            assertEquals(standard.getClass().getSimpleName(), 50, standard.getSize().height(), 0);
        }

        // An AdMob failure outside the four codes named in AdRequest (8: app id missing) reaches the
        // listener as a failure.
        MediatorListener listener = new MediatorListener();
        admob.setListener(listener);
        // The AdMob view's private adListener field is reached by reflection, so a failure can be
        // delivered as the SDK would deliver it.
        Field sdkListener = admob.getView().getClass().getDeclaredField("adListener");
        sdkListener.setAccessible(true);
        ((AdListener) sdkListener.get(admob.getView())).onAdFailedToLoad(8);
        assertEquals(Arrays.asList("failed OTHER"), listener.calls);
    }
}
