/*
 * Records every callback from the AdMob, MoPub and SmartAds listener interfaces as a word in
 * calls, so tests can wait on it and compare whole sequences across mediators. Callbacks with the
 * same meaning share one word. MoPub's expanded and shown become "opened", and collapsed and
 * dismissed become "closed". Every failure becomes "failed" plus its code, error or error type.
 * await polls calls while time passes, and banner load callbacks also keep the view for a later
 * tap. assertImpressionsServedBy is separate: it drives SmartAds after the custom events have
 * loaded and checks the networks its impressions report.
 */
package com.lormeren.smartads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.EventRecorder;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.adnetwork.AdNetworkRequestError;
import com.lormeren.smartads.adnetwork.interstitial.AdNetworkInterstitial;
import com.lormeren.smartads.adnetwork.manager.IronSourceRouter;
import com.lormeren.smartads.adnetwork.standard.AdNetworkStandard;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The mediator's side of a custom event: the listener AdMob or MoPub hands it, writing each
 * callback as a word ("loaded", "failed NO_FILL", "opened", ...). It also stands for SmartAds'
 * side of a network adapter or router.
 */
public class MediatorListener implements com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener,
        com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener,
        com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener,
        com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener,
        AdNetworkStandard.AdNetworkStandardListener, AdNetworkInterstitial.AdNetworkInterstitialListener,
        IronSourceRouter.IronSourceRouterInterstitialListener {
    /**
     * Callback words in arrival order. The list is public so tests can compare all of it, and it
     * is never cleared, so each request needs a fresh listener.
     */
    public final List<String> calls = new ArrayList<String>();
    /**
     * Set only by the AdMob and MoPub banner load callbacks, so a null view after a load means an
     * interstitial.
     */
    public View view;

    /** Waits, at most 20 seconds, for a call starting with the prefix, while the main looper runs. */
    public String await(String prefix) {
        for (int i = 0; i < 400; i++) {
            // Scans a copy, so a callback that adds to calls while it is read cannot break the
            // iteration. The first matching word in arrival order wins: for the prefix "failed",
            // "failed 3" is returned.
            for (String call : new ArrayList<String>(calls)) {
                if (call.startsWith(prefix)) {
                    return call;
                }
            }
            EventRecorder.pass(50);
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("No " + prefix + " in " + calls);
        return null;
    }

    /**
     * Once the custom events have loaded, lets SmartAds load its placements on the mediator's tags
     * and show the interstitial, and checks the network that each impression reports.
     */
    public static void assertImpressionsServedBy(Activity activity, NetworkType mediator, NetworkType standard, NetworkType interstitial) {
        // Both recorders exist before the trigger, so the first ready event and both impressions
        // can be awaited.
        EventRecorder ready = new EventRecorder("BannerEvent_AdsReady");
        EventRecorder impressions = new EventRecorder("AdvertisingEvent_Impression");
        AppEngine.instance().executeTrigger("AdvertisingEvent_LazyInitialize", "{}", activity);
        ready.await("BannerEvent_AdsReady");
        // Polls up to 400 times at 50 ms for the interstitial placement on LevelWon to be ready.
        // If it never is, the loop ends without failing, and LevelWon fires anyway.
        for (int i = 0; i < 400 && !AdManager.instance().isInterstitialReady("interstitial", "LevelWon"); i++) {
            EventRecorder.pass(50);
        }
        AppEngine.instance().executeTrigger("LevelWon", "{}", activity);
        // Two impressions are awaited, one per ad format checked below.
        impressions.await("AdvertisingEvent_Impression", 2);
        Map<Object, Object> served = new HashMap<Object, Object>();
        for (Event impression : impressions.events) {
            // Keyed by ad_format, so a later impression of the same format replaces an earlier
            // one. Every impression, whatever its format, must name the mediator.
            served.put(impression.getAttributes().get("ad_format"), impression.getAttributes().get("ad_network"));
            assertEquals(mediator, impression.getAttributes().get("ad_network_mediation"));
        }
        assertEquals(standard, served.get("standard"));
        assertEquals(interstitial, served.get("interstitial"));
    }

    // AdMob
    public void onAdLoaded(View view) { this.view = view; calls.add("loaded"); }
    /**
     * An interstitial load leaves view as it was, which is null for a fresh listener.
     */
    public void onAdLoaded() { calls.add("loaded"); }
    public void onAdFailedToLoad(int errorCode) { calls.add("failed " + errorCode); }
    public void onAdOpened() { calls.add("opened"); }
    public void onAdClosed() { calls.add("closed"); }
    public void onAdLeftApplication() { calls.add("left"); }
    public void onAdClicked() { calls.add("clicked"); }

    // MoPub
    public void onBannerLoaded(View bannerView) { this.view = bannerView; calls.add("loaded"); }
    public void onBannerFailed(MoPubErrorCode errorCode) { calls.add("failed " + errorCode); }
    public void onBannerClicked() { calls.add("clicked"); }
    /**
     * Expanded and collapsed become opened and closed, so MoPub banner words match AdMob's.
     */
    public void onBannerExpanded() { calls.add("opened"); }
    public void onBannerCollapsed() { calls.add("closed"); }
    public void onLeaveApplication() { calls.add("left"); }
    public void onInterstitialLoaded() { calls.add("loaded"); }
    public void onInterstitialFailed(MoPubErrorCode errorCode) { calls.add("failed " + errorCode); }
    /**
     * Shown becomes opened, so a MoPub interstitial gives the same loaded, opened, closed list as
     * AdMob.
     */
    public void onInterstitialShown() { calls.add("opened"); }
    public void onInterstitialClicked() { calls.add("clicked"); }
    public void onInterstitialDismissed() { calls.add("closed"); }

    // SmartAds network adapters and routers
    public void onAdLoaded(AdNetworkStandard ad) { calls.add("loaded"); }
    /**
     * The error's type, not the error object, goes into the word.
     */
    public void onAdFailedToLoad(AdNetworkStandard ad, AdNetworkRequestError error) { calls.add("failed " + error.getType()); }
    public void onAdImpression(AdNetworkStandard ad) { calls.add("impression"); }
    public void onAdOpened(AdNetworkStandard ad) { calls.add("opened"); }
    public void onAdClosed(AdNetworkStandard ad) { calls.add("closed"); }
    public void onAdClicked(AdNetworkStandard ad) { calls.add("clicked"); }
    public void onAdLeftApplication(AdNetworkStandard ad) { calls.add("left"); }
    public void onAdLoaded(AdNetworkInterstitial ad) { calls.add("loaded"); }
    public void onAdFailedToLoad(AdNetworkInterstitial ad, AdNetworkRequestError error) { calls.add("failed " + error.getType()); }
    public void onAdLeftApplication(AdNetworkInterstitial ad) { calls.add("left"); }
    public void onAdClosed(AdNetworkInterstitial ad) { calls.add("closed"); }
    public void onAdOpened(AdNetworkInterstitial ad) { calls.add("opened"); }
    public void onAdClicked(AdNetworkInterstitial ad) { calls.add("clicked"); }
    public void onAdImpression(AdNetworkInterstitial ad) { calls.add("impression"); }
    /**
     * Router failures come with no ad, only the error.
     */
    public void onAdFailedToLoad(AdNetworkRequestError error) { calls.add("failed " + error.getType()); }
}
