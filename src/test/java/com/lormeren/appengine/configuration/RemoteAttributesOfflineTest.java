/*
 * With no config service running, RemoteAttributes answers from the bundled values, and the
 * engine's internal check trigger posts the available event once more.
 */
package com.lormeren.appengine.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.EventRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteAttributesOfflineTest {

    @Test
    public void withoutTheServiceTheBundledAttributesAnswerAndTheInternalTriggerPostsThemAgain() {
        EventRecorder recorder = new EventRecorder("AppEngineEvent_RemoteAttributesAvailable");
        RemoteAttributes bundled = new RemoteAttributes();
        recorder.awaitFrom("AppEngineEvent_RemoteAttributesAvailable", bundled);
        // The bundled MAX_LIVES answers to max_lives, so keys are looked up without regard to
        // case.
        assertEquals(Integer.valueOf(3), bundled.getIntValue("max_lives"));
        // Typed getters return null instead of throwing when there is no value of that type.
        assertNull(bundled.getFloatValue("welcome_message"));
        assertNull(bundled.getBooleanValue("missing"));

        // The count is taken first because the start may already have posted. The wait is for one
        // past that count.
        int posted = recorder.count("AppEngineEvent_RemoteAttributesAvailable");
        AppEngine.instance().executeTrigger(AppEngine.internalTriggerAppEngineCheckRemoteAttributesAvailable);
        recorder.await("AppEngineEvent_RemoteAttributesAvailable", posted + 1);
    }
}
