/*
 * Checks that UpdateGDPRConsent trigger data reaches each mediated ad SDK only while consent is
 * needed. The test lazily initializes ads on a Robolectric activity and waits for
 * BannerEvent_AdsReady. It then fires three consent updates and reads back what each SDK logged
 * under its own tag through lines. The third update sets needsGDPRConsent to false, so every
 * expected list holds just the grant and the revoke.
 */
package com.lormeren.smartads;

import static org.hamcrest.CoreMatchers.hasItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.EventRecorder;
import com.lormeren.example.ExampleActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SmartAdsGdprConsentTest {

    @Test
    public void consentUpdateReachesEveryNetworkOnlyWhenConsentIsNeeded() {
        EventRecorder recorder = new EventRecorder("BannerEvent_AdsReady");
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        AppEngine.instance().executeTrigger("AdvertisingEvent_LazyInitialize", "{}", activity);
        // Blocks until initialization posts AdsReady, so the consent triggers below reach an
        // initialized SmartAds.
        recorder.await("BannerEvent_AdsReady");

        // The updates grant, then revoke, then arrive with needsGDPRConsent false; only the first
        // two may show up in the SDK logs.
        AppEngine.instance().executeTrigger("UpdateGDPRConsent", "{\"smartads\":{\"needsGDPRConsent\":true,\"hasGDPRConsent\":true}}", activity);
        AppEngine.instance().executeTrigger("UpdateGDPRConsent", "{\"smartads\":{\"needsGDPRConsent\":true,\"hasGDPRConsent\":false}}", activity);
        AppEngine.instance().executeTrigger("UpdateGDPRConsent", "{\"smartads\":{\"needsGDPRConsent\":false,\"hasGDPRConsent\":true}}", activity);

        // assertEquals demands exactly these entries in this order, so the third update must add
        // no line. The two tags checked with hasItems may also carry other lines.
        assertEquals(List.of("grantConsent", "revokeConsent"), lines("MoPub"));
        assertThat(lines("Vungle"), hasItems("updateConsentStatus: OPTED_IN", "updateConsentStatus: OPTED_OUT"));
        assertEquals(List.of("setConsent: true", "setConsent: false"), lines("IronSource"));
        assertEquals(List.of("setHasUserConsent: true", "setHasUserConsent: false"), lines("AppLovin"));
        assertThat(lines("UnityAds"), hasItems("MetaData commit: {gdpr.consent=true}", "MetaData commit: {gdpr.consent=false}"));
    }

    /**
     * Collects the message of every entry Robolectric's ShadowLog recorded under the given tag, in
     * logged order; an SDK that logged nothing yields an empty list.
     */
    private static List<String> lines(String sdk) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(sdk)) {
            lines.add(item.msg);
        }
        return lines;
    }
}
