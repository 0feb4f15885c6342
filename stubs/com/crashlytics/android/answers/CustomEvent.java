// Stand-in for the Crashlytics SDK's Answers CustomEvent: a named event with custom attributes.
package com.crashlytics.android.answers;

import java.util.Map;
import java.util.TreeMap;

public class CustomEvent {
    private final String name;
    private final Map<String, String> customAttributes = new TreeMap<String, String>();

    public CustomEvent(String name) {
        this.name = name;
    }

    public void putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
    }

    @Override
    public String toString() {
        return "name=" + name + " customAttributes=" + customAttributes;
    }
}
