/*
 * Plays the MoPub side for each SmartAds MoPub custom event, with a config service started once
 * for the class that serves an ad model on MoPub tags. For each row, load builds the class by name
 * and calls its protected loadBanner or loadInterstitial through reflection. The bad server extras
 * go first and must end in the row's exact MoPub error; the good ones follow and must load. A
 * banner is then tapped for a click, and an interstitial is shown until it closes. Last, two fresh
 * loads record the AdMob banner and Audience Network interstitial pairs that
 * assertImpressionsServedBy then expects SmartAds impressions to report.
 */
package com.lormeren.smartads.mediation;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lormeren.appengine.AppEngineApplication;
import com.lormeren.appengine.EventRecorder;
import com.lormeren.appengine.Host;
import com.lormeren.configservice.ConfigServiceStandIn;
import com.lormeren.example.ExampleActivity;
import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.SmartAdsPlugin;
import com.lormeren.smartads.SmartAdsTestSupport;
import com.lormeren.smartads.adnetwork.interstitial.InterstitialMediationInfo;
import com.lormeren.smartads.adnetwork.standard.StandardMediationInfo;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.CustomEventInterstitial;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Plays MoPub: creates each custom event by class name, loads it with its server extras, shows
 * it, and then lets SmartAds placements on MoPub tags report the network that served them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEngineApplication.class)
public class MoPubCustomEventsTest {
    // class, good server extras, bad server extras, the error the bad ones end in, served network.
    // Unity Ads and Vungle answer their first request with no fill while their SDK starts, as their code says.
    private static final Object[][] CUSTOM_EVENTS = {
            {"MoPubAdMobStandardCustomEvent", extras("adUnitID", "admob-banner"), extras(), "failed ADAPTER_CONFIGURATION_ERROR", NetworkType.ADMOB},
            {"MoPubAppLovinStandardCustomEvent", extras("zone", "applovin-banner"), extras("zone", "applovin-nofill"), "failed NETWORK_NO_FILL", NetworkType.APPLOVIN},
            {"MoPubFANStandardCustomEvent", extras("placement_id", "fan-banner"), extras(), "failed ADAPTER_CONFIGURATION_ERROR", NetworkType.AUDIENCE_NETWORK},
            {"MoPubAdMobInterstitialCustomEvent", extras("adUnitID", "admob-interstitial"), extras(), "failed ADAPTER_CONFIGURATION_ERROR", NetworkType.ADMOB},
            {"MoPubFANInterstitialCustomEvent", extras("placement_id", "fan-interstitial"), extras(), "failed ADAPTER_CONFIGURATION_ERROR", NetworkType.AUDIENCE_NETWORK},
            {"MoPubUnityAdsInterstitialCustomEvent", extras("gameId", "1", "placementId", "video"), extras("gameId", "1", "placementId", "video-nofill"), "failed NO_FILL", NetworkType.UNITY_ADS},
            {"MoPubVungleInterstitialCustomEvent", extras("appId", "vungle", "pid", "video", "pids", "video"), extras("appId", "vungle", "pid", "video-nofill", "pids", "video-nofill"), "failed NO_FILL", NetworkType.VUNGLE},
            // AdColony: its code checks the extras and makes no AdColony request, so only its error is checked.
            {"MoPubAdColonyInterstitialCustomEvent", null, extras("appId", "adcolony"), "failed ADAPTER_CONFIGURATION_ERROR", null},
    };

    private static ConfigServiceStandIn configService;
    private Activity activity;

    @BeforeClass
    public static void serveMoPubAdModel() throws Exception {
        // Both lists name a MOPUB tag, mopub-banner for banners and mopub-interstitial for
        // interstitials, so SmartAds placements later load through MoPub.
        configService = SmartAdsTestSupport.serve(SmartAdsTestSupport.adModel(30, 0, 30, 30,
                "[{\"network\": \"MOPUB\", \"value\": \"mopub-banner\"}]", "[{\"network\": \"MOPUB\", \"value\": \"mopub-interstitial\"}]"));
    }

    @AfterClass
    public static void stopConfigService() {
        configService.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void customEventsServeMoPubAndSmartAdsReportsTheServingNetwork() throws Exception {
        Host.register(new SmartAdsPlugin());
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        AdManager.createInstance(activity);

        for (Object[] row : CUSTOM_EVENTS) {
            String name = (String) row[0];
            MediatorListener failing = new MediatorListener();
            // The bad extras go first. For Unity Ads and Vungle they meet the no fill that the
            // table describes while the SDK starts, and the good ones can then load.
            load(name, (Map<String, String>) row[2], failing);
            assertEquals(name, row[3], failing.await("failed"));
            // A null good entry ends the row after its error check; row[4] is null as well, so no
            // network is checked.
            if (row[1] == null) {
                continue;
            }

            MediatorListener listener = new MediatorListener();
            Object customEvent = load(name, (Map<String, String>) row[1], listener);
            assertEquals(name, "loaded", listener.await("loaded"));
            // Only banner load callbacks set view, so this branch is the banner one.
            if (listener.view != null) {
                assertEquals(name, row[4], StandardMediationInfo.instance().getMediatedNetwork());
                // MoPub is the mediator here, and the row's network is the mediated one.
                assertEquals(NetworkType.MOPUB, StandardMediationInfo.instance().getMediationNetwork());
                // A tap on the banner reports a click.
                listener.view.performClick();
                listener.await("clicked");
            } else {
                assertEquals(name, row[4], InterstitialMediationInfo.instance().getMediatedNetwork());
                assertEquals(NetworkType.MOPUB, InterstitialMediationInfo.instance().getMediationNetwork());
                // showInterstitial is protected, so it goes through call, as the loads do.
                call(CustomEventInterstitial.class, "showInterstitial", customEvent);
                listener.await("closed");
                // The full list must match, so any click, second load or failure also fails the
                // row.
                assertEquals(name, Arrays.asList("loaded", "opened", "closed"), listener.calls);
            }
        }

        // MoPub ad units served through AdMob (banner) and Audience Network (interstitial): the
        // custom events record the pairs as they load, then the SmartAds ads on those MoPub tags
        // load, show and report the serving network.
        MediatorListener banner = new MediatorListener();
        // These run after the loop, so the last banner and interstitial loads are the AdMob and
        // Audience Network ones.
        load("MoPubAdMobStandardCustomEvent", extras("adUnitID", "admob-banner"), banner);
        banner.await("loaded");
        MediatorListener interstitial = new MediatorListener();
        load("MoPubFANInterstitialCustomEvent", extras("placement_id", "fan-interstitial"), interstitial);
        interstitial.await("loaded");
        MediatorListener.assertImpressionsServedBy(activity, NetworkType.MOPUB, NetworkType.ADMOB, NetworkType.AUDIENCE_NETWORK);
    }

    /** Loads the custom event by name, as MoPub does, and asks it for an ad. */
    private Object load(String name, Map<String, String> serverExtras, MediatorListener listener) throws Exception {
        Object customEvent = Class.forName("com.lormeren.smartads.mediation.mopub." + name).newInstance();
        // MoPub's local extras are always an empty map here; only the server extras vary.
        Map<String, Object> localExtras = new HashMap<String, Object>();
        if (customEvent instanceof CustomEventBanner) {
            // The arguments follow MoPub's order: context, listener, local extras, server extras.
            call(CustomEventBanner.class, "loadBanner", customEvent, activity, listener, localExtras, serverExtras);
        } else {
            call(CustomEventInterstitial.class, "loadInterstitial", customEvent, activity, listener, localExtras, serverExtras);
        }
        // Lets the network's answer and any SDK start posted to the main thread run.
        EventRecorder.pass(100);
        return customEvent;
    }

    /** MoPub calls these protected methods from its own package. */
    private static void call(Class<?> type, String method, Object customEvent, Object... args) throws Exception {
        // Only methods declared on the given type are searched, not its supertypes. Every method
        // of that name is invoked with the same arguments, and if none matches, nothing happens
        // and no error is raised.
        for (Method candidate : type.getDeclaredMethods()) {
            if (candidate.getName().equals(method)) {
                // setAccessible opens the protected method. An exception thrown inside it reaches
                // the caller wrapped in InvocationTargetException.
                candidate.setAccessible(true);
                candidate.invoke(customEvent, args);
            }
        }
    }

    private static Map<String, String> extras(String... keysAndValues) {
        Map<String, String> extras = new HashMap<String, String>();
        // Reads the arguments as key, value pairs: extras("gameId", "1", "placementId", "video")
        // gives {gameId=1, placementId=video}. No arguments give an empty map, and an odd count
        // throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            extras.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return extras;
    }
}
