/*
 * Drives the SmartAds plugin only through app-engine triggers on one Robolectric activity and
 * checks what VIP status and purchase triggers do to its ads. After a banner has loaded and shown,
 * VIP on must hide the ad container, leave the remove-ads flag false and make LevelWon report an
 * interstitial that is not ready. VIP off must bring the banner back with a second ready event and
 * a second impression. A purchase and a restore afterwards must change nothing, so the next
 * LevelWon reports an interstitial ready. One EventRecorder spans all the steps, so the later
 * awaits ask for the second event of a name.
 */
package com.lormeren.smartads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.EventRecorder;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartAdsVipAndPurchaseTest {

    @Test
    public void vipStatusRemovesAndRestartsAdsWhileUnpaidPurchasesLeaveThem() {
        EventRecorder recorder = new EventRecorder("BannerEvent_AdsReady", "BannerEvent_AdsResult", "AdvertisingEvent_Impression");
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        View container = activity.findViewById(activity.getResources().getIdentifier("ad_container", "id", activity.getPackageName()));
        AppEngine.instance().executeTrigger("AdvertisingEvent_LazyInitialize", "{}", activity);
        recorder.await("BannerEvent_AdsReady");
        AppEngine.instance().executeTrigger("ShowBanner", "{}", activity);
        recorder.await("AdvertisingEvent_Impression");

        AppEngine.instance().executeTrigger("RegisterPlayerVipStatus", "{\"smartads\":{\"status\":true}}", activity);
        // VIP on raises no event that the recorder waits for, so 200 ms pass before the checks.
        EventRecorder.pass(200);
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertFalse(SmartAdsPlugin.isRemoveAdsPurchased(activity));
        AppEngine.instance().executeTrigger("LevelWon", "{}", activity);
        Event result = recorder.await("BannerEvent_AdsResult");
        assertEquals(false, result.getAttributes().get("isAdReady"));
        assertEquals("interstitial", result.getAttributes().get("adPlacement"));

        AppEngine.instance().executeTrigger("RegisterPlayerVipStatus", "{\"smartads\":{\"status\":false}}", activity);
        recorder.await("BannerEvent_AdsReady", 2);
        recorder.await("AdvertisingEvent_Impression", 2);
        assertEquals(View.VISIBLE, container.getVisibility());

        AppEngine.instance().executeTrigger("PurchaseRemoveAds", "{}", activity);
        AppEngine.instance().executeTrigger("RestorePurchases", "{}", activity);
        EventRecorder.pass(200);
        assertFalse(SmartAdsPlugin.isRemoveAdsPurchased(activity));
        AppEngine.instance().executeTrigger("LevelWon", "{}", activity);
        assertEquals(true, recorder.await("BannerEvent_AdsResult", 2).getAttributes().get("isAdReady"));
    }
}
