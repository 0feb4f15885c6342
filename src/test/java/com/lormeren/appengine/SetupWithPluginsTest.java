/*
 * Starts the engine from a configuration string with two plugins and checks each one. The
 * configured AnalyticsBroker logs to its SDK tag and receives its trigger. SmartAds has no entry
 * and answers a default trigger. The configured counter counts.
 */
package com.lormeren.appengine;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import android.app.Activity;

import com.lormeren.analyticsbroker.AnalyticsBrokerPlugin;
import com.lormeren.appengine.applicationstate.CounterRepository;
import com.lormeren.example.ExampleActivity;
import com.lormeren.smartads.SmartAdsPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppEngineApplication.class)
public class SetupWithPluginsTest {

    @Test
    public void savedConfigurationMapsConfiguredAndDefaultTriggersAndSetsUpThePlugins() throws Exception {
        // Created before the activity and the start, so the launch and initialisation events
        // posted during setup are caught.
        EventRecorder recorder = new EventRecorder("AppLifecycleEvent_ApplicationLaunched", "AppEngineEvent_InitializationComplete", "BannerEvent_AdsResult");
        SmartAdsPlugin smartAds = new SmartAdsPlugin();
        smartAds.setInitializedBeforeRemoteConfig(false);
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();

        // Only analyticsbroker has an entry, with the trigger Go and a counter goes tied to Go.
        // SmartAds gets no entry, and "1.0" is passed alongside.
        Host.startWithSavedConfiguration("{'plugins': ["
                + "{'identifier': 'analyticsbroker', 'triggers': [{'name': 'Go'}], 'attributes': {'firebase': {'enabled': true}}}],"
                + "'counters': [{'name': 'goes', 'trigger': 'Go'}]}", "1.0", new AnalyticsBrokerPlugin(), smartAds);

        // AnalyticsBroker starts before the remote configuration, SmartAds once it is settled.
        assertThat(StubLog.lines("FirebaseAnalytics"), hasItem("getInstance com.lormeren.example"));
        // Exactly one launch event is expected across the activity setup and the start.
        assertEquals(1, recorder.count("AppLifecycleEvent_ApplicationLaunched"));
        // No config service runs here: the load fails and the saved configuration stays in use.
        recorder.await("AppEngineEvent_InitializationComplete");

        // Go is the configured trigger. It reaches AnalyticsBroker, which logs it with empty
        // attributes, and it also drives the goes counter.
        AppEngine.instance().executeTrigger("Go", null, activity);
        AppEngine.instance().executeTrigger("UpdateGDPRConsent", null, activity);
        assertThat(StubLog.lines("FirebaseAnalytics"), hasItem("logEvent Go {}"));
        // SmartAds, with no entry in the configuration and not yet initialised, answers its default trigger.
        assertEquals("UpdateGDPRConsent", recorder.await("BannerEvent_AdsResult").getAttributes().get("triggerName"));
        // One execution of Go leaves goes at 1.
        assertEquals(1, CounterRepository.instance().getCounterNamed("goes").getValue());
    }
}
