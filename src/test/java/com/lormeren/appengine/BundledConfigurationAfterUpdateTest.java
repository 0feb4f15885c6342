/*
 * Starts AppEngine with a saved configuration recorded under version 0.9 while the app is 1.0. It
 * checks that the saved plugins and triggers are ignored in favour of the bundled configuration.
 */
package com.lormeren.appengine;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import android.preference.PreferenceManager;

import com.lormeren.analyticsbroker.AnalyticsBrokerPlugin;
import com.lormeren.appengine.applicationstate.CounterRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppEngineApplication.class)
public class BundledConfigurationAfterUpdateTest {

    @Test
    public void afterAnAppVersionChangeOnlyTheBundledConfigurationIsRead() throws Exception {
        EventRecorder recorder = new EventRecorder("AppEngineEvent_InitializationComplete");

        Host.startWithSavedConfiguration("{'plugins': [{'identifier': 'analyticsbroker', 'triggers': [{'name': 'SavedOnly'}],"
                + " 'attributes': {'firebase': {'enabled': true}}}], 'counters': []}", "0.9", new AnalyticsBrokerPlugin());
        // Triggers are sent only after initialisation completes, so they meet the configuration
        // that was actually loaded.
        recorder.await("AppEngineEvent_InitializationComplete");
        AppEngine.instance().executeTrigger("SavedOnly");
        AppEngine.instance().executeTrigger("LevelStart");

        // SavedOnly exists only in the saved configuration, so Firebase must never log it.
        assertThat(StubLog.lines("FirebaseAnalytics"), not(hasItem("logEvent SavedOnly {}")));
        // The example's bundled aeconfig.json maps and counts LevelStart.
        assertThat(StubLog.lines("FirebaseAnalytics"), hasItem("logEvent LevelStart {}"));
        // The bundled configuration's levels_played counter advanced once, for the single
        // LevelStart.
        assertEquals(1, CounterRepository.instance().getCounterNamed("levels_played").getValue());
        // The stored last version moves from the planted 0.9 to the current 1.0.
        assertEquals("1.0", PreferenceManager.getDefaultSharedPreferences(AppEngine.instance().getApplication())
                .getString("lastVersion_EXAMPLE_IDENTIFIER_ANDROID", null));
    }
}
