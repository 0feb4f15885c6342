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
        int count = 0;
        for (Event event : events) {
            if (event.getType().equals(type)) {
                count++;
            }
        }
        return count;
    }

    /** Waits, at most 20 seconds, until count(type) events of the type have been recorded; returns the last. */
    public Event await(String type, int count) {
        for (int i = 0; i < 400; i++) {
            synchronized (this) {
                if (count(type) >= count) {
                    for (int j = events.size() - 1; ; j--) {
                        if (events.get(j).getType().equals(type)) {
                            return events.get(j);
                        }
                    }
                }
            }
            pass(50);
        }
        fail("No " + type + " event");
        return null;
    }

    public Event await(String type) {
        return await(type, 1);
    }

    /** Lets the time pass for the app's threads and the main looper alike. */
    public static void pass(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
