/*
 * Plays the AdMob side for each SmartAds AdMob custom event and checks both what the event reports
 * back and what SmartAds records about it. For every table row, request loads the class by name
 * and asks it for an ad twice. The bad server parameter goes first and must end in the row's exact
 * error; the good one follows and must load. A loaded banner is then tapped, and a loaded
 * interstitial is shown until it closes. Malformed parameters and a destroy before the answer are
 * checked next. Last, two fresh loads set up the AdMob pairs that
 * MediatorListener.assertImpressionsServedBy then expects SmartAds impressions to report.
 */
package com.lormeren.smartads.mediation;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.lormeren.appengine.AppEngineApplication;
import com.lormeren.appengine.EventRecorder;
import com.lormeren.appengine.Host;
import com.lormeren.example.ExampleActivity;
import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.SmartAdsPlugin;
import com.lormeren.smartads.adnetwork.interstitial.InterstitialMediationInfo;
import com.lormeren.smartads.adnetwork.standard.StandardMediationInfo;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.lormeren.smartads.mediation.admob.AdMobChartboostInterstitialCustomEvent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Plays AdMob: creates each custom event by class name, requests an ad with its server parameter,
 * shows it, and then lets a SmartAds placement on an AdMob tag report the network that served it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEngineApplication.class)
public class AdMobCustomEventsTest {
    /**
     * MediationAdRequest has one abstract method on this classpath, which this lambda answers with
     * 0 for every request.
     */
    private static final MediationAdRequest REQUEST = () -> 0;

    // class, good server parameter, bad server parameter, the error the bad one ends in, served network.
    // Unity Ads and Vungle answer their first request with no fill while their SDK starts, as their code says.
    private static final Object[][] CUSTOM_EVENTS = {
            {"AdMobAdxStandardCustomEvent", "adx-banner", "adx-banner-nofill", "failed 3", NetworkType.ADX},
            {"AdMobAppLovinStandardCustomEvent", "zone=applovin-banner", "zone=applovin-nofill", "failed 3", NetworkType.APPLOVIN},
            {"AdMobFANStandardCustomEvent", "fan-banner", "", "failed 1", NetworkType.AUDIENCE_NETWORK},
            {"AdMobMoPubStandardCustomEvent", "mopub-banner", "mopub-banner-nofill", "failed 3", NetworkType.MOPUB},
            {"AdMobAdxInterstitialCustomEvent", "adx-interstitial", "adx-nofill", "failed 3", NetworkType.ADX},
            {"AdMobAppLovinInterstitialCustomEvent", "zone=applovin-interstitial", "zone=applovin-nofill", "failed 3", NetworkType.APPLOVIN},
            {"AdMobFANInterstitialCustomEvent", "fan-interstitial", "", "failed 1", NetworkType.AUDIENCE_NETWORK},
            {"AdMobMoPubInterstitialCustomEvent", "mopub-interstitial", "mopub-nofill", "failed 3", NetworkType.MOPUB},
            {"AdMobUnityAdsInterstitialCustomEvent", "gameId=1&placement=video", "gameId=1&placement=video-nofill", "failed 3", NetworkType.UNITY_ADS},
            {"AdMobVungleInterstitialCustomEvent", "appId=vungle&placement=video", "appId=vungle&placement=video-nofill", "failed 3", NetworkType.VUNGLE},
            {"AdMobChartboostInterstitialCustomEvent", "appId=chartboost&appSignature=sig", "appId=chartboost", "failed 0", NetworkType.CHARTBOOST},
    };

    /**
     * Built in the test and read by request, so request must not run before the activity is set.
     */
    private Activity activity;

    @Test
    public void customEventsServeAdMobAndSmartAdsReportsTheServingNetwork() throws Exception {
        SmartAdsPlugin smartAds = new SmartAdsPlugin();
        smartAds.setForceOnboardConfig(true);
        Host.register(smartAds);
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        AdManager.createInstance(activity);

        // Each row runs the bad request before the good one. For Unity Ads and Vungle that bad
        // request is the first, the one the table says gets no fill while the SDK starts, so the
        // good request after it can load.
        for (Object[] row : CUSTOM_EVENTS) {
            String name = (String) row[0];
            MediatorListener failing = new MediatorListener();
            request(name, (String) row[2], failing);
            // The class name is the assertion message, so a failure names the row. The error must
            // match exactly: the Chartboost parameter without appSignature must give "failed 0",
            // not just any failure.
            assertEquals(name, row[3], failing.await("failed"));

            MediatorListener listener = new MediatorListener();
            Object customEvent = request(name, (String) row[1], listener);
            assertEquals(name, "loaded", listener.await("loaded"));
            // Only the banner load callback sets view, so a null view means the row was an
            // interstitial.
            if (listener.view != null) {
                // The custom event records the pair when it loads: the row's network as mediated
                // and AdMob as mediator.
                assertEquals(name, row[4], StandardMediationInfo.instance().getMediatedNetwork());
                assertEquals(NetworkType.ADMOB, StandardMediationInfo.instance().getMediationNetwork());
                // A tap on the banner opens it.
                listener.view.performClick();
                listener.await("opened");
            } else {
                assertEquals(name, row[4], InterstitialMediationInfo.instance().getMediatedNetwork());
                assertEquals(NetworkType.ADMOB, InterstitialMediationInfo.instance().getMediationNetwork());
                ((CustomEventInterstitial) customEvent).showInterstitial();
                listener.await("closed");
                // The whole list is compared, so an extra callback such as a click, a second load
                // or a late failure also fails the row.
                assertEquals(name, Arrays.asList("loaded", "opened", "closed"), listener.calls);
            }
        }

        // Server parameters that lack a key or hold a stray '%' fail, so AdMob moves on at once.
        String[][] malformed = {{"AdMobVungleInterstitialCustomEvent", "appId=vungle", "failed 1"},
                {"AdMobUnityAdsInterstitialCustomEvent", "gameId=1&placement=100%", "failed 1"}, {"AdMobAppLovinStandardCustomEvent", "zone=100%", "failed 0"}};
        // Each malformed parameter must fail with its exact code: "zone=100%" gives "failed 0" for
        // AppLovin, while the two interstitials give "failed 1".
        for (String[] row : malformed) {
            MediatorListener failing = new MediatorListener();
            request(row[0], row[1], failing);
            assertEquals(row[0], row[2], failing.await("failed"));
        }

        // AdMob destroys the Chartboost custom event before Chartboost answers: the answer reaches
        // no listener.
        MediatorListener destroyed = new MediatorListener();
        // Built directly rather than through request, because request lets 100 ms pass before
        // returning, and onDestroy must run before that time in which Chartboost answers.
        CustomEventInterstitial chartboost = new AdMobChartboostInterstitialCustomEvent();
        chartboost.requestInterstitialAd(activity, destroyed, "appId=chartboost&appSignature=sig", REQUEST, null);
        chartboost.onDestroy();
        EventRecorder.pass(100);
        // An empty list means neither a load nor a failure arrived after the destroy.
        assertEquals(new ArrayList<String>(), destroyed.calls);

        // AdMob ad units served through AppLovin (banner) and Audience Network (interstitial): the
        // custom events record the pairs as they load, then the SmartAds ads on those AdMob tags
        // load, show and report the serving network.
        MediatorListener banner = new MediatorListener();
        request("AdMobAppLovinStandardCustomEvent", "zone=applovin-banner", banner);
        banner.await("loaded");
        MediatorListener interstitial = new MediatorListener();
        request("AdMobFANInterstitialCustomEvent", "fan-interstitial", interstitial);
        interstitial.await("loaded");
        // The mediator argument is checked on every impression; the other two are checked against
        // the banner and the interstitial impression respectively.
        MediatorListener.assertImpressionsServedBy(activity, NetworkType.ADMOB, NetworkType.APPLOVIN, NetworkType.AUDIENCE_NETWORK);
    }

    /** Loads the custom event by name, as AdMob does, and asks it for an ad. */
    private Object request(String name, String serverParameter, MediatorListener listener) throws Exception {
        // The class must be public with a public no-argument constructor; a missing class or
        // constructor throws and ends the test.
        Object customEvent = Class.forName("com.lormeren.smartads.mediation.admob." + name).newInstance();
        // Banners get AdSize.BANNER. Any other class is cast to CustomEventInterstitial, so a
        // class that is neither throws ClassCastException.
        if (customEvent instanceof CustomEventBanner) {
            ((CustomEventBanner) customEvent).requestBannerAd(activity, listener, serverParameter, AdSize.BANNER, REQUEST, null);
        } else {
            ((CustomEventInterstitial) customEvent).requestInterstitialAd(activity, listener, serverParameter, REQUEST, null);
        }
        // Lets the network's answer and any SDK start posted to the main thread run.
        EventRecorder.pass(100);
        // Returned so the caller can show an interstitial on the same instance that loaded it.
        return customEvent;
    }
}
