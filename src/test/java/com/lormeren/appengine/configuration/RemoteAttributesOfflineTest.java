package com.lormeren.appengine.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.EventRecorder;
import com.lormeren.appengine.utils.FileManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteAttributesOfflineTest {

    @Test
    public void withoutTheServiceTheSavedAttributesComeFirstThenTheBundledOnes() {
        EventRecorder recorder = new EventRecorder("AppEngineEvent_RemoteAttributesAvailable");
        RemoteAttributes bundled = new RemoteAttributes();
        recorder.awaitFrom("AppEngineEvent_RemoteAttributesAvailable", bundled);
        assertEquals(Integer.valueOf(3), bundled.getIntValue("max_lives"));
        assertNull(bundled.getFloatValue("welcome_message"));
        assertNull(bundled.getBooleanValue("missing"));

        Map<String, String> saved = new HashMap<String, String>();
        saved.put("SOUND", "yes");
        saved.put("SPEED", "1.5");
        FileManager.saveAppAttributesFile(saved);
        RemoteAttributes fromSaved = new RemoteAttributes();
        recorder.awaitFrom("AppEngineEvent_RemoteAttributesAvailable", fromSaved);
        assertTrue(fromSaved.getBooleanValue("sound"));
        assertEquals(Double.valueOf(1.5), fromSaved.getDoubleValue("speed"));
        assertNull(fromSaved.getIntValue("max_lives"));

        int posted = recorder.count("AppEngineEvent_RemoteAttributesAvailable");
        AppEngine.instance().executeTrigger(AppEngine.internalTriggerAppEngineCheckRemoteAttributesAvailable);
        recorder.await("AppEngineEvent_RemoteAttributesAvailable", posted + 1);
    }
}
