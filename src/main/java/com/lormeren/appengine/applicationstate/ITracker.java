/*
 * Lets a tracker expose its current values as a keyed map of objects.
 */
package com.lormeren.appengine.applicationstate;

import java.util.Map;

public interface ITracker {
	/**
	 * @return the values that ApplicationState writes to the state file.
	 */
	Map<String, Object> getValuesAsMap();
}
