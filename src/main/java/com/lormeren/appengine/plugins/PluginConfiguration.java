/*
 * Holds a plugin's identifier, a trigger list in insertion order and an attribute map; the getters
 * return both collections live.
 */
package com.lormeren.appengine.plugins;

import com.lormeren.appengine.triggers.Trigger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plugin's triggers and attributes, as read from the app configuration.
 */
public class PluginConfiguration {
    private String identifier;
    private List<Trigger> triggers = new ArrayList<Trigger>();
    private Map<String, Object> attributes = new HashMap<String, Object>();

    public PluginConfiguration(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public List<Trigger> getTriggers() {
        return triggers;
    }

    /**
     * Returns the first exact, case-sensitive name match in insertion order, else null, so a later
     * trigger with a duplicate name is never returned.
     */
    public Trigger triggerNamed(String triggerName) {
        for (Trigger trigger : triggers) {
            if (trigger.getName().equals(triggerName)) {
                return trigger;
            }
        }
        return null;
    }

    public void addTrigger(Trigger trigger) {
        triggers.add(trigger);
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
