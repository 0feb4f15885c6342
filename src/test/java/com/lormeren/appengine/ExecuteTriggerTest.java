/*
 * Starts AppEngine with a saved configuration that maps trigger Go to both analyticsbroker and
 * smartads, adds rule-guarded triggers and two counters. It then checks the order in which plugins
 * act, which rule sets let a trigger through, and how counters advance.
 */
package com.lormeren.appengine;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.lormeren.analyticsbroker.AnalyticsBrokerPlugin;
import com.lormeren.appengine.applicationstate.CounterRepository;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.example.ExampleActivity;
import com.lormeren.smartads.SmartAdsPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppEngineApplication.class)
public class ExecuteTriggerTest {
    /**
     * smartads has priority 5 for Go against analyticsbroker's 1, and the journal shows it acting
     * first. In the rules an empty AND is true and an empty OR false, so AND(true, false) blocks
     * AndFalse, OR(true, false) passes OrTrue, XOR(true, false) passes XorTrue, and XOR(true,
     * true) blocks XorFalse.
     */
    private static final String CONFIGURATION = "{'plugins': ["
            + "{'identifier': 'analyticsbroker', 'attributes': {'firebase': {'enabled': true}}, 'triggers': [{'name': 'Go', 'priority': 1},"
            + " {'name': 'AndFalse', 'rules': {'type': 'AND', 'conditions': [{'type': 'AND'}, {'type': 'OR'}]}},"
            + " {'name': 'OrTrue', 'rules': {'type': 'OR', 'conditions': [{'type': 'AND'}, {'type': 'OR'}]}},"
            + " {'name': 'XorTrue', 'rules': {'type': 'XOR', 'conditions': [{'type': 'AND'}, {'type': 'OR'}]}},"
            + " {'name': 'XorFalse', 'rules': {'type': 'XOR', 'conditions': [{'type': 'AND'}, {'type': 'AND'}]}}]},"
            + "{'identifier': 'smartads', 'triggers': [{'name': 'Go', 'priority': 5}]}],"
            + "'counters': [{'name': 'goes', 'trigger': 'Go'}, {'name': 'unmapped', 'trigger': 'Nobody'}]}";

    @Test
    public void triggersAdvanceCountersAndActByPriorityWhereRulesAllow() throws Exception {
        SmartAdsPlugin smartAds = new SmartAdsPlugin();
        Robolectric.buildActivity(ExampleActivity.class).setup();
        EventRecorder recorder = new EventRecorder("AppEngineEvent_InitializationComplete");
        Host.startWithSavedConfiguration(CONFIGURATION, "1.0", new AnalyticsBrokerPlugin(), smartAds);
        recorder.await("AppEngineEvent_InitializationComplete");
        // SmartAds, not yet initialised, answers each trigger at once; its answers join the log.
        EventDispatcher.getInstance().addObserver("BannerEvent_AdsResult", new IEventObserver() {
            @Override
            public void notifyEvent(Event event) {
                Log.i("AdsResult", "smartads " + event.getAttributes().get("triggerName"));
            }
        });
        // Clears the log so only lines from the triggers below count.
        ShadowLog.clear();

        // Data given as a Map here and as a single-quoted JSON string next both reach Firebase as
        // the level parameter.
        AppEngine.instance().executeTrigger("Go", Collections.<String, Object>singletonMap("analyticsbroker",
                Collections.<String, Object>singletonMap("level", 2)));
        AppEngine.instance().executeTrigger("Go", "{'analyticsbroker': {'level': 3}}");
        for (String trigger : new String[] {"AndFalse", "OrTrue", "XorTrue", "XorFalse", "Nobody"}) {
            AppEngine.instance().executeTrigger(trigger);
        }

        List<String> journal = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("AdsResult") || item.tag.equals("FirebaseAnalytics")) {
                journal.add(item.msg);
            }
        }
        assertEquals(Arrays.asList("smartads Go", "logEvent Go {level=2}", "smartads Go", "logEvent Go {level=3}",
                "logEvent OrTrue {}", "logEvent XorTrue {}"), journal);
        // goes counted both Go triggers, and unmapped counted Nobody although no plugin maps that
        // trigger, so counters advance independently of plugin mappings.
        assertEquals(2, CounterRepository.instance().getCounterNamed("goes").getValue());
        assertEquals(1, CounterRepository.instance().getCounterNamed("unmapped").getValue());
    }
}
