/*
 * Checks that tapping a shown banner is reported as a leave-application event and a click event.
 * Both the impression and the click must also be logged under the FirebaseAnalytics and Answers
 * tags. Before the tap, the banner must be initialised, ready and shown with an impression, so
 * each step waits for its event.
 */
package com.lormeren.smartads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.EventRecorder;
import com.lormeren.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SmartAdsBannerClickTest {

    @Test
    public void aTapOnTheBannerIsReportedAndTrackedWithItsImpression() {
        EventRecorder recorder = new EventRecorder("BannerEvent_AdsReady", "AdvertisingEvent_Impression",
                "BannerEvent_OnLeaveApplication", "AdvertisingEvent_Click");
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Ads are initialised here, and ShowBanner runs only after the ready event arrives.
        AppEngine.instance().executeTrigger("AdvertisingEvent_LazyInitialize", "{}", activity);
        recorder.await("BannerEvent_AdsReady");
        AppEngine.instance().executeTrigger("ShowBanner", "{}", activity);
        recorder.await("AdvertisingEvent_Impression");

        // The container is found by resource name at run time, and the shown banner is its first
        // child.
        ViewGroup container = activity.findViewById(activity.getResources().getIdentifier("ad_container", "id", activity.getPackageName()));
        container.getChildAt(0).performClick();

        // The leave event carries the placement among values read through SmartAdsTestSupport. The
        // click event has ad_format directly in its attributes.
        assertEquals("banner", SmartAdsTestSupport.value(recorder.await("BannerEvent_OnLeaveApplication"), "adPlacement"));
        assertEquals("standard", recorder.await("AdvertisingEvent_Click").getAttributes().get("ad_format"));
        for (String sdk : new String[] {"FirebaseAnalytics", "Answers"}) {
            assertTrue(sdk, logged(sdk, "impression_standard"));
            assertTrue(sdk, logged(sdk, "click_standard"));
        }
    }

    /**
     * True when any message under the tag contains the text, so a log line may carry more than the
     * event name.
     */
    private static boolean logged(String sdk, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(sdk)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
