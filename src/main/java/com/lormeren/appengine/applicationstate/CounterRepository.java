/*
 * Builds the counters from a JSON definition array and maps each trigger name to the counters it
 * advances. Definitions are read once by setupCounters, which replaces both maps. After that,
 * incrementCountersForTrigger increments every counter linked to a trigger, and the two lookups
 * read the maps directly.
 */
package com.lormeren.appengine.applicationstate;

import com.lormeren.appengine.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CounterRepository {
    private static CounterRepository instance;

    /**
     * Trigger name to counters, with no duplicate within one list; one Counter object can sit in
     * several lists.
     */
    private Map<String, List<Counter>> triggerCounterMapping = new HashMap<String, List<Counter>>();
    /**
     * Counter name to its single instance, so definitions that repeat a name share one object.
     */
    private Map<String, Counter> counters = new HashMap<String, Counter>();
    private final Logger logger = Logger.getLogger("AppEngine", getClass().getName());
    private CounterRepository() {    }

    public static CounterRepository instance() {
        if (instance == null) {
            instance = new CounterRepository();
        }

        return instance;
    }

    /**
     * Each call discards all earlier Counter objects; a null array leaves both maps empty.
     */
    public void setupCounters(JSONArray countersDef) {
        triggerCounterMapping = new HashMap<String, List<Counter>>();
        counters = new HashMap<String, Counter>();
        if (countersDef == null) {
            countersDef = new JSONArray();
        }

        for (int i = 0; i < countersDef.length(); i++) {
            JSONObject counterDef = countersDef.optJSONObject(i);
            String counterName = counterDef.optString("name");
            String trigger = counterDef.optString("trigger");
            // For example, {name:"a",trigger:"x"} and {name:"a",trigger:"y"} reuse one Counter, so
            // firing either x or y increments the same count.
            Counter counter = counters.get(counterName);
            if (counter == null) {
                counter = new Counter(counterName);
                counters.put(counterName, counter);
            }
            if (triggerCounterMapping.get(trigger) == null) {
                triggerCounterMapping.put(trigger, new ArrayList<Counter>());
            }
            List<Counter> counterList = triggerCounterMapping.get(trigger);
            // The same name listed twice under one trigger is logged and kept once, so that
            // trigger increments it once and not twice.
            if (counterList.contains(counter)) {
                logger.error("Duplicated counter definition: %s for the trigger: %s", counterName, trigger);
            } else {
                counterList.add(counter);
            }
        }

        StringBuilder builder = new StringBuilder("Counters:\n");
        for (String trigger : triggerCounterMapping.keySet()) {
            builder.append("\ttrigger: ");
            builder.append(trigger);
            builder.append("\n");

            List<Counter> counterList = triggerCounterMapping.get(trigger);
            for (Counter counter : counterList) {
                builder.append("\t\t");
                builder.append(counter.getName());
                builder.append("\n");
            }
        }
        logger.debug(builder.toString());
    }

    public Counter getCounterNamed(String counterName) {
        return counters.get(counterName);
    }

    /**
     * Returns null for an unknown trigger; otherwise it returns the stored list itself.
     */
    public List<Counter> getCountersForTriggerName(String triggerName) {
        return triggerCounterMapping.get(triggerName);
    }

    /**
     * Triggers with no counters are ignored.
     */
    public void incrementCountersForTrigger(String trigger) {
        List<Counter> counterList = triggerCounterMapping.get(trigger);

        if (counterList != null) {
            for (Counter counter : counterList) {
                counter.increment();
            }
        }
    }
}
