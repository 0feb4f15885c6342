package com.lormeren.appengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lormeren.appengine.utils.FileManager;
import com.lormeren.example.ExampleActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppEngineApplication.class)
public class LifecycleTest {

    @Test
    public void backgroundAndForegroundReachPluginsAndTrackers() throws Exception {
        List<String> journal = new ArrayList<String>();
        EventRecorder recorder = new EventRecorder("AppLifecycleEvent_ApplicationDidEnterBackground", "AppLifecycleEvent_ApplicationDidBecomeActive");
        RecordingPlugin.startWithSavedConfiguration("{'plugins': []}", "1.0", new RecordingPlugin("p", true, journal));
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();

        controller.pause().stop();
        controller.restart().resume();

        assertEquals(Arrays.asList("p setup", "p background", "p active"), journal);
        assertEquals(2, recorder.events.size());
        JSONObject state = FileManager.readApplicationStateFile();
        assertEquals(1, state.getJSONObject("usage").getInt("numberOfLaunches"));
        assertEquals(1, state.getJSONObject("usage").getInt("numberOfActivations"));
        assertTrue(state.getJSONObject("usage").getLong("lastDeactivationDate") > 0);
        assertEquals(1, state.getJSONObject("session").getInt("numberOfSessions"));
    }
}
