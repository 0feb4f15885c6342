package com.lormeren.appengine;

import static org.junit.Assert.assertEquals;

import com.lormeren.appengine.applicationstate.CounterRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppEngineApplication.class)
public class ExecuteTriggerTest {
    private static final String CONFIGURATION = "{'plugins': ["
            + "{'identifier': 'low', 'triggers': [{'name': 'Go', 'priority': 1},"
            + " {'name': 'AndFalse', 'rules': {'type': 'AND', 'conditions': [{'type': 'AND'}, {'type': 'OR'}]}},"
            + " {'name': 'OrTrue', 'rules': {'type': 'OR', 'conditions': [{'type': 'AND'}, {'type': 'OR'}]}},"
            + " {'name': 'XorTrue', 'rules': {'type': 'XOR', 'conditions': [{'type': 'AND'}, {'type': 'OR'}]}},"
            + " {'name': 'XorFalse', 'rules': {'type': 'XOR', 'conditions': [{'type': 'AND'}, {'type': 'AND'}]}}]},"
            + "{'identifier': 'high', 'triggers': [{'name': 'Go', 'priority': 5}]}],"
            + "'counters': [{'name': 'goes', 'trigger': 'Go'}, {'name': 'unmapped', 'trigger': 'Nobody'}]}";

    @Test
    public void triggersAdvanceCountersAndActByPriorityWhereRulesAllow() throws Exception {
        List<String> journal = new ArrayList<String>();
        RecordingPlugin low = new RecordingPlugin("low", true, journal);
        EventRecorder recorder = new EventRecorder("AppEngineEvent_InitializationComplete");
        RecordingPlugin.startWithSavedConfiguration(CONFIGURATION, "1.0", low, new RecordingPlugin("high", true, journal));
        recorder.await("AppEngineEvent_InitializationComplete");
        journal.clear();

        AppEngine.instance().executeTrigger("Go", Collections.<String, Object>singletonMap("level", 2));
        assertEquals(2, low.lastData.get("level"));
        AppEngine.instance().executeTrigger("Go", "{'level': {'id': 3}, 'tags': ['a']}");
        assertEquals(3, ((Map<?, ?>) low.lastData.get("level")).get("id"));
        assertEquals(Arrays.asList("a"), low.lastData.get("tags"));
        for (String trigger : new String[] {"AndFalse", "OrTrue", "XorTrue", "XorFalse", "Nobody"}) {
            AppEngine.instance().executeTrigger(trigger);
        }

        assertEquals(Arrays.asList("high Go", "low Go", "high Go", "low Go", "low OrTrue", "low XorTrue"), journal);
        assertEquals(2, CounterRepository.instance().getCounterNamed("goes").getValue());
        assertEquals(1, CounterRepository.instance().getCounterNamed("unmapped").getValue());
    }
}
