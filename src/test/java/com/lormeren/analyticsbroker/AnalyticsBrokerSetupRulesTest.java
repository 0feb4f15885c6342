/*
 * Checks which analytics providers the broker starts from its configuration and the manifest. A
 * disabled entry, unparseable JSON or a missing manifest key each skip only that provider, while
 * the rest still start and receive a screen trigger.
 */
package com.lormeren.analyticsbroker;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.StubLog;
import com.lormeren.appengine.configuration.AppConfiguration;
import com.lormeren.appengine.triggers.Trigger;
import com.lormeren.example.ExampleActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBrokerSetupRulesTest {

    @Test
    public void disabledBadJsonAndKeylessProvidersAreSkippedWhileTheOthersStart() {
        Context context = AppEngine.instance().getApplicationContext();
        // Dropping the AdjustToken meta-data from the example manifest leaves Adjust with no app
        // token, so its onCreate must not appear.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData.remove("AdjustToken");
        AppConfiguration configuration = new AppConfiguration();
        // The returned attribute map belongs to the configuration, so the puts below change what
        // setup reads; each provider's settings are given as a JSON string.
        Map<String, Object> attributes = configuration.configForPlugin("analyticsbroker", true).getAttributes();
        attributes.put("firebase", "{\"enabled\": false}");
        // Cut-off JSON: Answers must be skipped rather than break the setup of the other
        // providers.
        attributes.put("answers", "{\"enabled\": ");
        attributes.put("gameanalytics", "{\"enabled\": true, \"availableResourceCurrencies\": [\"gems\"]}");
        // Clears earlier output so the log assertions count only what this setup does.
        ShadowLog.clear();

        AnalyticsBrokerPlugin plugin = new AnalyticsBrokerPlugin();
        plugin.setup(configuration);
        // GameAnalytics configures itself only once an activity exists, so one is built after
        // setup.
        Robolectric.buildActivity(ExampleActivity.class).setup();
        plugin.act(new Trigger("MainMenu"), null);

        assertThat(StubLog.lines("Adjust"), not(hasItem(startsWith("onCreate"))));
        assertTrue(StubLog.lines("FirebaseAnalytics").isEmpty());
        assertTrue(StubLog.lines("Answers").isEmpty());
        assertThat(StubLog.lines("GoogleAnalytics"), hasItem("send UA-EXAMPLE-1 screenName=Main Menu {type=screenview}"));
        assertThat(StubLog.lines("GameAnalytics"), hasItem("configureAvailableResourceCurrencies [gems]"));

        // A manifest with no meta-data at all skips the providers that need a key from it.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = null;
        // Firebase is enabled again to show that it still starts without meta-data, while Google
        // Analytics and GameAnalytics stay silent and Answers' JSON is still broken.
        attributes.put("firebase", "{\"enabled\": true}");
        ShadowLog.clear();
        AnalyticsBrokerPlugin bare = new AnalyticsBrokerPlugin();
        bare.setup(configuration);
        Robolectric.buildActivity(ExampleActivity.class).setup();
        bare.act(new Trigger("MainMenu"), null);

        assertThat(StubLog.lines("FirebaseAnalytics"), hasItem(startsWith("getInstance")));
        assertThat(StubLog.lines("Adjust"), not(hasItem(startsWith("onCreate"))));
        assertTrue(StubLog.lines("GoogleAnalytics").isEmpty());
        assertTrue(StubLog.lines("GameAnalytics").isEmpty());
    }
}
