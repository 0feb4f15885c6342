/*
 * Drives the example activity through launch, background and foreground. It checks the lifecycle
 * events, the plugin log lines, and the usage and session figures saved to the application state
 * file.
 */
package com.lormeren.appengine;

import static org.hamcrest.CoreMatchers.hasItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import com.lormeren.appengine.applicationstate.ApplicationState;
import com.lormeren.appengine.utils.FileManager;
import com.lormeren.example.ExampleActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    @Test
    public void launchBackgroundAndForegroundReachPluginsAndTrackers() throws Exception {
        EventRecorder recorder = new EventRecorder("AppLifecycleEvent_ApplicationDidEnterBackground", "AppLifecycleEvent_ApplicationDidBecomeActive");
        // Forces logging on so the plugins' lifecycle debug lines appear.
        AppEngine.forceLog(true);
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        // Lets 1.5 seconds pass so the recorded usage time is at least 1 before backgrounding.
        EventRecorder.pass(1500);

        // Pausing and stopping the only activity sends the app to the background, which writes the
        // state file read next.
        controller.pause().stop();
        JSONObject state = FileManager.readApplicationStateFile();
        long usageTime = state.getJSONObject("usage").getLong("totalUsageTime");
        assertTrue("usage time " + usageTime, usageTime >= 1 && usageTime < 60);
        assertEquals("[0]", state.getJSONObject("session").getJSONArray("sessionDurationHistory").toString());
        // Once backgrounded, the finished session is all the usage time there is.
        assertEquals(usageTime, (long) ApplicationState.instance().getUsage().getTotalUsageTime());
        // Restarting and resuming brings the app back to the foreground.
        controller.restart().resume();

        // Three events, in order: became active at launch, entered background, became active
        // again.
        assertEquals(3, recorder.events.size());
        assertEquals("AppLifecycleEvent_ApplicationDidBecomeActive", recorder.events.get(0).getType());
        assertThat(StubLog.lines("analyticsbroker"), hasItems("(com.lormeren.analyticsbroker.AnalyticsBrokerPlugin) Application did enter background for analyticsbroker",
                "(com.lormeren.analyticsbroker.AnalyticsBrokerPlugin) Application did become active for analyticsbroker"));
        state = FileManager.readApplicationStateFile();
        // Coming back counts as a second activation but not as a new launch or a new session.
        assertEquals(1, state.getJSONObject("usage").getInt("numberOfLaunches"));
        assertEquals(2, state.getJSONObject("usage").getInt("numberOfActivations"));
        assertTrue(state.getJSONObject("usage").getLong("lastDeactivationDate") > 0);
        assertEquals(1, state.getJSONObject("session").getInt("numberOfSessions"));
    }
}
