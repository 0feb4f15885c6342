package com.lormeren.appengine.eventdispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lormeren.appengine.EventRecorder;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {

    @Test
    public void observersGetMapOrJsonAttributesUntilRemoved() {
        EventRecorder recorder = new EventRecorder("Custom");
        EventDispatcher dispatcher = EventDispatcher.getInstance();

        dispatcher.postEvent("Custom", this, Collections.<String, Object>singletonMap("k", "v"));
        dispatcher.postEvent("Custom", this, "{\"n\": {\"x\": 1}, \"list\": [1]}");
        dispatcher.postEvent("Custom", this, "not json");
        dispatcher.postEvent("Other", this);
        dispatcher.removeObserver("Custom", recorder);
        dispatcher.postEvent("Custom", this);

        assertEquals(3, recorder.events.size());
        assertEquals("{\"k\":\"v\"}", recorder.events.get(0).getJsonAttributes());
        assertEquals(1, ((Map<?, ?>) recorder.events.get(1).getAttributes().get("n")).get("x"));
        assertEquals(Collections.singletonList(1), recorder.events.get(1).getAttributes().get("list"));
        assertNull(recorder.events.get(2).getJsonAttributes());
    }
}
