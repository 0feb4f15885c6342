package com.lormeren.appengine;

import static org.junit.Assert.assertEquals;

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
public class SetupWithPluginsTest {

    @Test
    public void savedConfigurationMapsTriggersAndSetsUpPluginsBeforeAndAfterTheRemoteLoad() throws Exception {
        List<String> journal = new ArrayList<String>();
        EventRecorder recorder = new EventRecorder("AppLifecycleEvent_ApplicationLaunched", "AppEngineEvent_InitializationComplete");

        RecordingPlugin.startWithSavedConfiguration(
                "{'plugins': [{'identifier': 'late', 'triggers': [{'name': 'Go'}]}], 'counters': [{'name': 'goes', 'trigger': 'Go'}]}", "1.0",
                new RecordingPlugin("early", true, journal, "Ping"), new RecordingPlugin("late", false, journal));

        assertEquals(Arrays.asList("early setup"), journal);
        assertEquals(1, recorder.count("AppLifecycleEvent_ApplicationLaunched"));
        // No config service runs here: the load fails and the saved configuration stays in use.
        recorder.await("AppEngineEvent_InitializationComplete");
        assertEquals(Arrays.asList("early setup", "late setup"), journal);

        AppEngine.instance().executeTrigger("Go");
        AppEngine.instance().executeTrigger("Ping");
        assertEquals(Arrays.asList("early setup", "late setup", "late Go", "early Ping"), journal);
        assertEquals(1, CounterRepository.instance().getCounterNamed("goes").getValue());
    }
}
