package com.lormeren.smartads.mediation;

import static org.junit.Assert.fail;

import android.view.View;

import com.lormeren.appengine.EventRecorder;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.ArrayList;
import java.util.List;

/**
 * The mediator's side of a custom event: the listener AdMob or MoPub hands it, writing each
 * callback as a word ("loaded", "failed NO_FILL", "opened", ...).
 */
public class MediatorListener implements com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener,
        com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener,
        com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener,
        com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener {
    public final List<String> calls = new ArrayList<String>();
    public View view;

    /** Waits, at most 20 seconds, for a call starting with the prefix, while the main looper runs. */
    public String await(String prefix) {
        for (int i = 0; i < 400; i++) {
            for (String call : new ArrayList<String>(calls)) {
                if (call.startsWith(prefix)) {
                    return call;
                }
            }
            EventRecorder.pass(50);
        }
        fail("No " + prefix + " in " + calls);
        return null;
    }

    // AdMob
    public void onAdLoaded(View view) { this.view = view; calls.add("loaded"); }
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
    public void onBannerExpanded() { calls.add("opened"); }
    public void onBannerCollapsed() { calls.add("closed"); }
    public void onLeaveApplication() { calls.add("left"); }
    public void onInterstitialLoaded() { calls.add("loaded"); }
    public void onInterstitialFailed(MoPubErrorCode errorCode) { calls.add("failed " + errorCode); }
    public void onInterstitialShown() { calls.add("opened"); }
    public void onInterstitialClicked() { calls.add("clicked"); }
    public void onInterstitialDismissed() { calls.add("closed"); }
}
