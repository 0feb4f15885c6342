/*
 * Checks that with the force-onboard flag set, lazy initialization builds the placements from the
 * bundled ad model and ignores the one served by ConfigServiceStandIn. The plugin is configured
 * and registered with Host before the activity is built, under AppEngineApplication.
 */
package com.lormeren.smartads;

import static org.junit.Assert.assertEquals;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.AppEngineApplication;
import com.lormeren.appengine.EventRecorder;
import com.lormeren.appengine.Host;
import com.lormeren.configservice.ConfigServiceStandIn;
import com.lormeren.example.ExampleActivity;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppEngineApplication.class)
public class SmartAdsOnboardConfigTest {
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
    public void forcedOnboardConfigUsesTheBundledAdModelEvenWhenOneIsServed() {
        SmartAdsPlugin plugin = new SmartAdsPlugin();
        // Set before Host.register and before LazyInitialize runs, so the flag is already in place
        // when initialization starts.
        plugin.setForceOnboardConfig(true);
        Host.register(plugin);
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        EventRecorder recorder = new EventRecorder("BannerEvent_AdsReady");

        AppEngine.instance().executeTrigger("AdvertisingEvent_LazyInitialize", "{}", activity);

        recorder.await("BannerEvent_AdsReady");
        // The expected tags differ from the served-banner and served-interstitial values, so a
        // pass shows that the bundled model was read.
        assertEquals(Arrays.asList("ca-app-pub-3940256099942544/6300978111"), AdManager.instance().getAds().getStandard("banner").tags);
        assertEquals(Arrays.asList("ca-app-pub-3940256099942544/1033173712"), AdManager.instance().getAds().getInterstitial("interstitial").tags);
    }
}
