/*
 * Test helper that subscribes to event types on the shared EventDispatcher and polls for recorded
 * events. Waiting advances both wall time and the Robolectric main looper, so work posted from
 * background threads and from the main thread both get to run.
 */
package com.lormeren.appengine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the events of the given types that EventDispatcher posts, from any thread, and waits for
 * them while the main looper runs.
 */
public class EventRecorder implements IEventObserver {
    /**
     * Appended to under the recorder's lock; tests also read it directly once waiting is over.
     */
    public final List<Event> events = new ArrayList<Event>();

    public EventRecorder(String... types) {
        for (String type : types) {
            EventDispatcher.getInstance().addObserver(type, this);
        }
    }

    @Override
    public synchronized void notifyEvent(Event event) {
        events.add(event);
    }

    public synchronized int count(String type) {
        return matching(type, null).size();
    }

    /**
     * Copies matches into a new list under the lock, so callers can inspect the copy while events
     * keep arriving. A null source matches any sender; otherwise the sender must be the same
     * object.
     */
    private synchronized List<Event> matching(String type, Object source) {
        List<Event> found = new ArrayList<Event>();
        for (Event event : events) {
            if (event.getType().equals(type) && (source == null || event.getDispatchingObject() == source)) {
                found.add(event);
            }
        }
        return found;
    }

    /** Waits, at most 20 seconds, until count events of the type have been recorded; returns the last. */
    public Event await(String type, int count) {
        return await(type, null, count);
    }

    public Event await(String type) {
        return await(type, null, 1);
    }

    /** Waits, at most 20 seconds, for an event of the type posted by the given object. */
    public Event awaitFrom(String type, Object source) {
        return await(type, source, 1);
    }

    private Event await(String type, Object source, int count) {
        // 400 rounds of 50 ms give the 20 second limit; once at least count matches exist, the
        // latest of them is returned.
        for (int i = 0; i < 400; i++) {
            List<Event> found = matching(type, source);
            if (found.size() >= count) {
                return found.get(found.size() - 1);
            }
            pass(50);
        }
        // fail throws an AssertionError, so the return below is never reached.
        fail("No " + type + " event");
        return null;
    }

    /** Lets the time pass for the app's threads and the main looper alike. */
    public static void pass(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // idleFor advances the main looper's clock by the same span and runs the tasks that fall
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
