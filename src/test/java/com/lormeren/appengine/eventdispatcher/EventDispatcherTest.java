/*
 * Checks how EventDispatcher delivers attributes and removes observers. Attributes posted as a map
 * come back as JSON. Attributes posted as a JSON string come back as nested maps and lists. An
 * observer stops receiving once removed. Observers can also be removed by their string form, which
 * Proxy sets through toString.
 */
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

        // Three events: the map post, the JSON post and the post with text that is not JSON. Other
        // is not observed, and the last post comes after the removal.
        assertEquals(3, recorder.events.size());
        assertEquals("{\"k\":\"v\"}", recorder.events.get(0).getJsonAttributes());
        // Nested objects come back as maps, and their numbers as Integer.
        assertEquals(1, ((Map<?, ?>) recorder.events.get(1).getAttributes().get("n")).get("x"));
        assertEquals(Collections.singletonList(1), recorder.events.get(1).getAttributes().get("list"));
        // Text that is not JSON yields no JSON attributes.
        assertNull(recorder.events.get(2).getJsonAttributes());

        // Unity hands in observers known only by their string form; each registered match goes.
        EventRecorder first = new Proxy("Unity", "proxy");
        EventRecorder second = new Proxy("Unity", "proxy");
        // A fresh Proxy observing another type, but with the same string form, removes both
        // registered Unity observers. Matching therefore goes by toString, not by identity.
        dispatcher.unityRemoveObserver("Unity", new Proxy("Unused", "proxy"));
        dispatcher.postEvent("Unity", this);
        // Neither removed observer received the post.
        assertEquals(0, first.events.size() + second.events.size());
    }

    private static class Proxy extends EventRecorder {
        private final String name;

        Proxy(String type, String name) {
            super(type);
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
