/*
 * Holds a trigger's name, priority and optional rule, all set only at construction.
 */
package com.lormeren.appengine.triggers;

import com.lormeren.appengine.conditions.ICondition;

/**
 * A named trigger of a plugin. Higher priorities act first; a null rule acts unconditionally.
 */
public class Trigger {
    private String name;
    private int priority;
    private ICondition rules;

    /**
     * The name-only form leaves priority at 0 and rules null, so such a trigger acts
     * unconditionally.
     */
    public Trigger(String name) {
        this.name = name;
    }

    public Trigger(String name, int priority, ICondition rules) {
        this.name = name;
        this.priority = priority;
        this.rules = rules;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public ICondition getRules() {
        return rules;
    }
}
