/*
 * Provides one process-wide publish/subscribe hub keyed by event-type strings. Observers register
 * per type in a map of lists guarded by the instance's own monitor. Posting copies the list under
 * that lock, builds one Event and notifies each observer outside the lock, in registration order.
 * The JSON-string overload parses attributes into a map and then delegates, so every post ends in
 * the same delivery loop.
 */
package com.lormeren.appengine.eventdispatcher;

import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.utils.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDispatcher {
    private static final EventDispatcher instance = new EventDispatcher();
    private static final Logger logger = Logger.getLogger("AppEngine", "EventDispatcher");
    /**
     * A key exists only while its list is non-empty, because both remove methods drop the key once
     * its last observer goes.
     */
    private Map<String, List<IEventObserver>> observers = new HashMap<>();

    private EventDispatcher() {}

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void addObserver(String eventType, IEventObserver observer) {
        synchronized (this) {
            if (!observers.containsKey(eventType)) {
                observers.put(eventType, new ArrayList<IEventObserver>());
            }
			
			// contains uses equals, so the same observer registered twice for one type is stored
			// and notified once.
			if (!observers.get(eventType).contains(observer)) {
				observers.get(eventType).add(observer);
			}
		}
	}
	
	/**
	 * An unknown type or an observer not in the list makes this a no-op.
	 */
	public void removeObserver(String eventType, IEventObserver observer) {
        synchronized (this) {

			if (!observers.containsKey(eventType)) {
				return;
			}
			
			if (observers.get(eventType).contains(observer)) {
				observers.get(eventType).remove(observer);
				
				if (observers.get(eventType).size() == 0) {
					observers.remove(eventType);
				}
			}
		}
	}

    // Removes registered observers by comparing their toString() values with
    // the given observer's, for observers coming from Unity where object
    // identity cannot be relied on.
    public void unityRemoveObserver(String eventType, IEventObserver observer) {
        synchronized (this) {
            if (!observers.containsKey(eventType)) {
                return;
            }
            List<IEventObserver> eventObservers = observers.get(eventType);
            // Decrementing i after a removal rechecks the element that shifted into index i. For
            // example, with matches at 0 and 1, removing 0 moves the second to 0, and i-- makes
            // the next pass test 0 again.
            for (int i = 0; i < eventObservers.size(); i++) {
                String observerFromMap = eventObservers.get(i).toString();
                String observerFromParameter = observer.toString();
                if (observerFromMap.equals(observerFromParameter)) {
                    eventObservers.remove(i--);
                }
            }

            if (eventObservers.size() == 0) {
                observers.remove(eventType);
            }

        }
    }

    public void postEvent(String eventType, Object dispatchingObject) {
        postEvent(eventType, dispatchingObject, (Map<String, Object>) null);
	}
	
	public void postEvent(String eventType, Object dispatchingObject, Map<String, Object> attributes) {
		List<IEventObserver> eventObservers = null;
		
		synchronized (this) {
			if (observers.containsKey(eventType)) {
				// Iterating a copy lets observers add or remove observers inside notifyEvent
				// without a ConcurrentModificationException, and keeps the lock free during
				// callbacks.
				eventObservers = new ArrayList<>(observers.get(eventType));
			}
		}
		
		if (eventObservers != null) {
			// Every observer of this post receives the same Event instance; attributes may be
			// null.
			Event event = new Event(eventType, attributes, dispatchingObject);
			
			for (IEventObserver observer : eventObservers) {
				observer.notifyEvent(event);
			}
		}
	}

    /**
     * Method to post an event, passing event attributes as a JSON string.
     * 
     * @param eventType
     *            the event type
     * @param dispatchingObject
     *            the dispatching object
     * @param jsonAttributes
     *            the event json attributes
     */
    public void postEvent(final String eventType, Object dispatchingObject,
            final String jsonAttributes) {
        Map<String, Object> attributes = null;
        // Null or empty JSON skips parsing. A parse failure also leaves attributes null, and the
        // event is still delivered.
        if (jsonAttributes != null && !jsonAttributes.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(jsonAttributes);
                attributes = JSONUtils.jsonObjectToMap(jsonObject);
            } catch (JSONException e) {
                logger.error(
                        "Error parsing JSON attributes for dispatched event '%s' - raw JSON: %s",
                        eventType, jsonAttributes);
                logger.error("The event will be propagated without any attributes");
            }
        }
        postEvent(eventType, dispatchingObject, attributes);
    }
}
