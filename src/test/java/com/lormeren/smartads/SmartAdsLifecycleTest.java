/*
 * Checks how the banner and the interstitial react to the activity going to the background and
 * back, and that a second activity takes over the banner view. Activity states are driven through
 * a Robolectric ActivityController. pausedFlags reads the private paused field of both ads by
 * reflection, banner first. The xhdpi qualifier fixes the density on which the final banner height
 * in pixels depends.
 */
package com.lormeren.smartads;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.EventRecorder;
import com.lormeren.configservice.ConfigServiceStandIn;
import com.lormeren.example.ExampleActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class SmartAdsLifecycleTest {
    private static ConfigServiceStandIn configService;

    @BeforeClass
    public static void startConfigService() throws Exception {
        // The interstitial's level 1 has no fill, so its level 2 ad is the one loaded.
        configService = SmartAdsTestSupport.serve(SmartAdsTestSupport.adModel(30, 0, 30, 30,
                "[{\"network\": \"ADMOB\", \"value\": \"banner\"}]",
                "[{\"network\": \"ADMOB\", \"value\": \"interstitial-nofill\"}, {\"network\": \"ADMOB\", \"value\": \"interstitial\"}]"));
    }

    @AfterClass
    public static void stopConfigService() {
        configService.stop();
    }

    @Test
    public void backgroundPausesAdsForegroundResumesThemAndANewActivityGetsTheBanner() throws Exception {
        EventRecorder recorder = new EventRecorder("BannerEvent_AdsReady", "AdvertisingEvent_Impression", "BannerEvent_OnNoFill", "BannerEvent_OnReceiveAd");
        ActivityController<ExampleActivity> first = Robolectric.buildActivity(ExampleActivity.class).setup();
        AppEngine.instance().executeTrigger("AdvertisingEvent_LazyInitialize", "{}", first.get());
        recorder.await("BannerEvent_AdsReady");
        AppEngine.instance().executeTrigger("ShowBanner", "{}", first.get());
        recorder.await("AdvertisingEvent_Impression");
        // The no-fill is the interstitial's level 1; its level 2 load then makes the second
        // receive.
        recorder.await("BannerEvent_OnNoFill");
        recorder.await("BannerEvent_OnReceiveAd", 2);

        first.pause().stop();
        // Stopping the activity sets paused on both the banner and the interstitial.
        assertEquals(List.of(true, true), pausedFlags());
        first.restart().resume();
        // 200 ms lets the resume reach both ads before the flags are read.
        EventRecorder.pass(200);
        assertEquals(List.of(false, false), pausedFlags());
        // On resume the interstitial keeps its loaded ad and tries the better level again.
        recorder.await("BannerEvent_OnNoFill", 2);
        // Still two receives: the retry at level 1 adds only a no-fill, and the loaded level 2 ad
        // is not fetched again.
        assertEquals(2, recorder.count("BannerEvent_OnReceiveAd"));

        // Pause, create the second activity, then stop the first: after this the first container
        // must be empty and the second must hold the one banner.
        first.pause();
        ExampleActivity second = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        first.stop();
        EventRecorder.pass(300);
        assertEquals(0, adContainer(first.get()).getChildCount());
        assertEquals(1, adContainer(second).getChildCount());
        // At xhdpi the density factor is 2, so 100 pixels are 50 dp.
        assertEquals(100, SmartAdsPlugin.getStandardHeightInPixels(second));
    }

    private static ViewGroup adContainer(ExampleActivity activity) {
        // Looks up ad_container by name through getIdentifier at runtime; the cast to ViewGroup is
        // implied by the return type.
        return activity.findViewById(activity.getResources().getIdentifier("ad_container", "id", activity.getPackageName()));
    }

    /** The paused state of the banner and of the interstitial, which no public method shows. */
    private static List<Boolean> pausedFlags() throws Exception {
        List<Boolean> flags = new ArrayList<Boolean>();
        for (SmartAd ad : new SmartAd[] {AdManager.instance().getAds().getStandard("banner"), AdManager.instance().getAds().getInterstitial("interstitial")}) {
            // getDeclaredField finds paused only if the runtime class itself declares it; a field
            // inherited from a superclass would throw NoSuchFieldException.
            Field paused = ad.getClass().getDeclaredField("paused");
            paused.setAccessible(true);
            flags.add(paused.getBoolean(ad));
        }
        return flags;
    }
}
