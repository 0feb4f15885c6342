package com.lormeren.appengine;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.lormeren.appengine.applicationstate.CounterRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppEngineApplication.class)
public class BundledConfigurationAfterUpdateTest {

    @Test
    public void afterAnAppVersionChangeOnlyTheBundledConfigurationIsRead() throws Exception {
        List<String> journal = new ArrayList<String>();
        EventRecorder recorder = new EventRecorder("AppEngineEvent_InitializationComplete");

        RecordingPlugin.startWithSavedConfiguration(
                "{'plugins': [{'identifier': 'early', 'triggers': [{'name': 'Go'}]}], 'counters': []}", "0.9",
                new RecordingPlugin("early", true, journal));
        recorder.await("AppEngineEvent_InitializationComplete");

        AppEngine.instance().executeTrigger("Go");
        AppEngine.instance().executeTrigger("LevelStart");
        assertEquals(Arrays.asList("early setup"), journal);
        // The example's bundled aeconfig.json counts LevelStart.
        assertEquals(1, CounterRepository.instance().getCounterNamed("levels_played").getValue());
        assertEquals("1.0", PreferenceManager.getDefaultSharedPreferences(AppEngine.instance().getApplication())
                .getString("lastVersion_EXAMPLE_IDENTIFIER_ANDROID", null));
    }
}
