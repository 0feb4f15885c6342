/*
 * Checks what starting the example app does to the providers. Adjust, Firebase and Google
 * Analytics are set up by the app's start alone, before the test body runs, while GameAnalytics
 * waits for the first activity.
 */
package com.lormeren.analyticsbroker;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.StubLog;
import com.lormeren.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBrokerSetupTest {

    @Test
    public void appStartEnablesEveryProviderAndGameAnalyticsOnceAnActivityExists() {
        assertThat(StubLog.lines("Adjust"), hasItem("onCreate appToken=exampleAdjustToken environment=sandbox"));
        assertThat(StubLog.lines("FirebaseAnalytics"), hasItem("getInstance com.lormeren.example"));
        assertThat(StubLog.lines("GoogleAnalytics"), hasItem("newTracker UA-EXAMPLE-1"));
        assertTrue(StubLog.lines("GameAnalytics").isEmpty());

        // Building the activity is what initialises GameAnalytics: it receives the configured
        // coins currency and the activity, shown as ExampleActivity, along with the game key and
        // secret.
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        assertThat(StubLog.lines("GameAnalytics"), hasItem("configureAvailableResourceCurrencies [coins]"));
        assertThat(StubLog.lines("GameAnalytics"), hasItem("initializeWithGameKey ExampleActivity exampleGameAnalyticsKey exampleGameAnalyticsSecret"));

        // A trigger with no data still reaches Answers as a custom event named after the trigger,
        // with empty attributes.
        AppEngine.instance().executeTrigger("LevelStart", null, activity);
        assertThat(StubLog.lines("Answers"), hasItem("logCustom name=LevelStart customAttributes={}"));
    }
}
