/*
 * Pairs a name with a long count that starts at zero and rises by exactly one on each increment()
 * call.
 */
package com.lormeren.appengine.applicationstate;

/**
 * A named count that the triggers mapped to it advance.
 */
public class Counter {
    private String name;
    private long value;

    public Counter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getValue() {
        return value;
    }

    public void increment() {
        value++;
    }
}
