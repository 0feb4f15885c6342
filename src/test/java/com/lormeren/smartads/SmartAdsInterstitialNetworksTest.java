/*
 * Walks the interstitial placement through each supported network in turn and checks that every
 * adapter loads, shows and dismisses an ad. It then drives two failure paths directly. The served
 * model has no cooldown and needs no events, so after setUp replaces the waterfall with one
 * network, repeated plain LevelWon triggers keep asking until an AdsResult reports isAdReady.
 * Impression, present and dismiss events add up across the loop, so network i is checked against
 * the (i+1)-th of each. The last part reaches the AdMob SDK listener by reflection and drives the
 * IronSource router twice on one instance.
 */
package com.lormeren.smartads;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.ads.AdListener;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.EventRecorder;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.configservice.ConfigServiceStandIn;
import com.lormeren.example.ExampleActivity;
import com.lormeren.smartads.adnetwork.interstitial.networks.AdMobInterstitial;
import com.lormeren.smartads.adnetwork.interstitial.networks.abstracts.GoogleAdsInterstitial;
import com.lormeren.smartads.adnetwork.manager.IronSourceRouter;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.lormeren.smartads.mediation.MediatorListener;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartAdsInterstitialNetworksTest {
    /**
     * Shared by the whole class: started once before the test and stopped after it.
     */
    private static ConfigServiceStandIn configService;
    private ExampleActivity activity;
    private EventRecorder recorder;

    @BeforeClass
    public static void startConfigService() throws Exception {
        // No cooldown; the model's own waterfall starts the Unity Ads SDK (its first request fails).
        configService = SmartAdsTestSupport.serve(SmartAdsTestSupport.adModel(0, 0, 1, 30,
                "[{\"network\": \"ADMOB\", \"value\": \"banner\"}]",
                "[{\"network\": \"UNITY_ADS\", \"value\": \"gameId=example&placement=video\"}, {\"network\": \"ADMOB\", \"value\": \"interstitial\"}]"));
    }

    @AfterClass
    public static void stopConfigService() {
        configService.stop();
    }

    @Test
    public void eachInterstitialNetworkLoadsAndShowsThroughItsAdapter() throws Exception {
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        recorder = new EventRecorder("BannerEvent_AdsReady", "BannerEvent_AdsResult", "BannerEvent_OnReceiveAd", "BannerEvent_OnNoFill",
                "AdvertisingEvent_Impression", "BannerEvent_OnPresentScreen", "BannerEvent_OnDismissScreen");
        AppEngine.instance().executeTrigger("AdvertisingEvent_LazyInitialize", "{\"smartads\": {\"hidesStandardBannerInitially\": true}}", activity);
        recorder.await("BannerEvent_AdsReady");
        recorder.await("BannerEvent_OnReceiveAd");
        // Waits 1500 ms after the first receive, so the initial load has settled before setUp
        // rebuilds the placement.
        EventRecorder.pass(1500);

        // Vungle's direct adapter needs the SDK initialized, which only the Vungle mediation custom
        // events do: before that its level reports no fill.
        setUp("VUNGLE", "appId=example&placement=vungle");
        // The no-fill confirms that the uninitialized Vungle level cannot load. Only then is
        // Vungle.init called directly, with empty callbacks, so the loop's Vungle entry can fill
        // later.
        recorder.await("BannerEvent_OnNoFill");
        Vungle.init(Arrays.asList("vungle"), "example", activity.getApplicationContext(), new InitCallback() {
            public void onSuccess() {
            }

            public void onError(Throwable throwable) {
            }

            public void onAutoCacheAdAvailable(String placementId) {
            }
        });

        // Each row is {NetworkType constant name, tag}; the tag is expected back as the
        // impression's ad_unit.
        String[][] networks = {{"ADMOB", "admob-interstitial"}, {"ADX", "adx-interstitial"}, {"APPLOVIN", "zone=applovin"},
                {"AUDIENCE_NETWORK", "fan-interstitial"}, {"IRON_SOURCE", "instanceId=ironsource"}, {"UNITY_ADS", "gameId=example&placement=unity"},
                {"VUNGLE", "appId=example&placement=vungle"}, {"MOPUB", "mopub-interstitial"}};
        for (int i = 0; i < networks.length; i++) {
            setUp(networks[i][0], networks[i][1]);
            // results holds the AdsResult count before this network's attempts, so ++results below
            // waits for the answer to exactly the next LevelWon.
            int results = recorder.count("BannerEvent_AdsResult");
            // Each pass waits 100 ms and fires LevelWon again until the newest AdsResult says
            // isAdReady, or until 100 results have been counted. For example, entering with 5
            // results, the first check waits for the 6th. The cap counts every result since
            // startup, not just this network's.
            do {
                EventRecorder.pass(100);
                AppEngine.instance().executeTrigger("LevelWon", "{}", activity);
            } while (!(Boolean) SmartAdsTestSupport.value(recorder.await("BannerEvent_AdsResult", ++results), "isAdReady") && results < 100);

            // Impressions add up over the loop, so network i's show is impression i + 1; index 0
            // waits for the first.
            Event impression = recorder.await("AdvertisingEvent_Impression", i + 1);
            // The network name serves as the assertion message. ad_network holds the NetworkType
            // constant, not its name string.
            assertEquals(networks[i][0], NetworkType.valueOf(networks[i][0]), SmartAdsTestSupport.value(impression, "ad_network"));
            assertEquals(networks[i][1], SmartAdsTestSupport.value(impression, "ad_unit"));
            recorder.await("BannerEvent_OnPresentScreen", i + 1);
            recorder.await("BannerEvent_OnDismissScreen", i + 1);
        }

        // An AdMob failure outside the four codes named in AdRequest (8: app id missing) reaches the
        // listener as a failure.
        MediatorListener admob = new MediatorListener();
        // Built directly with a fresh MediatorListener, outside any waterfall, so only this
        // adapter's callbacks are recorded.
        AdMobInterstitial interstitial = new AdMobInterstitial("admob-interstitial", activity);
        interstitial.setListener(admob);
        // The adapter's private SDK ad and that ad's adListener field are read by reflection,
        // because neither is exposed. Calling onAdFailedToLoad then imitates the SDK reporting a
        // failure.
        Field ad = GoogleAdsInterstitial.class.getDeclaredField("ad");
        ad.setAccessible(true);
        Object sdkAd = ad.get(interstitial);
        Field sdkListener = sdkAd.getClass().getDeclaredField("adListener");
        sdkListener.setAccessible(true);
        ((AdListener) sdkListener.get(sdkAd)).onAdFailedToLoad(8);
        assertEquals(Arrays.asList("failed OTHER"), admob.calls);

        // IronSource fails to show an ad that was already shown; the show ends as a close.
        MediatorListener ironSource = new MediatorListener();
        // One instance id serves both the request and the shows. The first show must end in closed
        // before the second show, which asks for an ad that was already shown.
        IronSourceRouter.instance().requestInterstitial("ironsource-twice", ironSource);
        ironSource.await("loaded");
        IronSourceRouter.instance().showInterstitial("ironsource-twice");
        ironSource.await("closed");
        IronSourceRouter.instance().showInterstitial("ironsource-twice");
        // The second show's callback may come later, so wait 100 ms. The check then expects it to
        // have added only another closed, with no second opened.
        EventRecorder.pass(100);
        assertEquals(Arrays.asList("loaded", "opened", "closed", "closed"), ironSource.calls);
    }

    /** Trigger data "smartads" {tag, network} sets up the placement's interstitial with that one level. */
    private void setUp(String network, String tag) {
        // The tag and network are spliced into the JSON unescaped, so they must contain no quotes
        // or backslashes.
        AppEngine.instance().executeTrigger("LevelWon", "{\"smartads\": {\"tag\": \"" + tag + "\", \"network\": \"" + network + "\"}}", activity);
    }
}
