/*
 * Runs two screen triggers through AppEngine and checks that each reaches Google Analytics as a
 * screen view and Answers as a screen content view.
 */
package com.lormeren.analyticsbroker;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import android.app.Activity;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.StubLog;
import com.lormeren.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBrokerScreenTest {

    @Test
    public void screenTriggerSendsScreenViewAndContentViewUnderScreenNameOrTriggerName() {
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();

        // With null data the screen name comes from the trigger alone: MainMenu shows up as Main
        // Menu below, while Shop keeps its trigger name unchanged.
        AppEngine.instance().executeTrigger("MainMenu", null, activity);
        AppEngine.instance().executeTrigger("Shop", null, activity);

        // UA-EXAMPLE-1 is the example app's tracker id, the same one the setup test sees passed to
        // newTracker.
        assertThat(StubLog.lines("GoogleAnalytics"), hasItem("send UA-EXAMPLE-1 screenName=Main Menu {type=screenview}"));
        assertThat(StubLog.lines("GoogleAnalytics"), hasItem("send UA-EXAMPLE-1 screenName=Shop {type=screenview}"));
        assertThat(StubLog.lines("Answers"), hasItem("logContentView contentType=screen contentName=Main Menu"));
        assertThat(StubLog.lines("Answers"), hasItem("logContentView contentType=screen contentName=Shop"));
    }
}
