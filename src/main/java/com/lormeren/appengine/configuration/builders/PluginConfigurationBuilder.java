/*
 * Turns one plugin entry of the configuration JSON into a PluginConfiguration, recursing through
 * nested rules to build a tree of ConditionSets. Triggers keep the array's order. Absent triggers,
 * rules or attributes are skipped, while a missing identifier or trigger name throws JSONException
 * to the caller.
 */
package com.lormeren.appengine.configuration.builders;

import com.lormeren.appengine.conditions.ConditionSet;
import com.lormeren.appengine.conditions.ConditionSetType;
import com.lormeren.appengine.plugins.PluginConfiguration;
import com.lormeren.appengine.triggers.Trigger;
import com.lormeren.appengine.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one entry of the configuration's "plugins" array:
 * {"identifier": "...", "triggers": [{"name": "...", "priority": 5, "rules": {...}}], "attributes": {...}}.
 */
public class PluginConfigurationBuilder
{
	public static PluginConfiguration fromJSON(JSONObject json) throws JSONException
	{
		PluginConfiguration pluginConfiguration = new PluginConfiguration(json.getString("identifier"));
		
		JSONArray triggers = json.optJSONArray("triggers");
		// The null check in the loop condition turns an absent or non-array "triggers" into zero
		// iterations.
		for (int i = 0; triggers != null && i < triggers.length(); i++)
		{
			JSONObject trigger = triggers.getJSONObject(i);
			JSONObject rules = trigger.optJSONObject("rules");
			// optInt gives 0 when priority is absent or not numeric, and an absent rules object
			// gives a trigger that always acts.
			pluginConfiguration.addTrigger(new Trigger(trigger.getString("name"), trigger.optInt("priority"), rules == null ? null : conditionSetFromJSON(rules)));
		}
		
		// Plugins read each attribute as a string and parse it again.
		JSONObject attributes = json.optJSONObject("attributes");
		if (attributes != null)
		{
			// putAll merges into the configuration's own map, which is still empty at this point,
			// so every attribute arrives as a string.
			pluginConfiguration.getAttributes().putAll(JSONUtils.fromJsonToMap(attributes));
		}
		return pluginConfiguration;
	}
	
	/**
	 * {"type": "AND"|"OR"|"XOR", "conditions": [rules, ...]}. An unknown type is kept as null,
	 * which ConditionSet reports and never satisfies.
	 */
	private static ConditionSet conditionSetFromJSON(JSONObject rules) throws JSONException
	{
		ConditionSetType type = null;
		for (ConditionSetType setType : ConditionSetType.values())
		{
			// optString gives "" for a missing type, which matches no constant; because matching
			// is case-sensitive, "and" also stays null.
			if (setType.name().equals(rules.optString("type")))
			{
				type = setType;
			}
		}
		
		ConditionSet conditionSet = new ConditionSet(type);
		JSONArray conditions = rules.optJSONArray("conditions");
		for (int i = 0; conditions != null && i < conditions.length(); i++)
		{
			// Each child is read as a full set, so a leaf is a ConditionSet with no children, and
			// arbitrarily deep nesting recurses.
			conditionSet.addCondition(conditionSetFromJSON(conditions.getJSONObject(i)));
		}
		return conditionSet;
	}
}
