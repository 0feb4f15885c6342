/*
 * Renders a plugin configuration as log text: the identifier, one tab-indented line per trigger in
 * list order, then the attribute map in its toString form.
 */
package com.lormeren.appengine.configuration;

import com.lormeren.appengine.plugins.PluginConfiguration;
import com.lormeren.appengine.triggers.Trigger;

/**
 * A readable form of a plugin configuration, for logs.
 */
public class PluginConfigurationDumper
{
	public static String dump(PluginConfiguration pluginConfiguration)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("identifier: ").append(pluginConfiguration.getIdentifier()).append("\ntriggers:\n");
		for (Trigger trigger : pluginConfiguration.getTriggers())
		{
			builder.append("\t").append(trigger.getName()).append(" (priority ").append(trigger.getPriority());
			// Only notes whether rules exist, not their content, so a line reads "\tshow (priority
			// 5, with rules)".
			builder.append(trigger.getRules() == null ? ")\n" : ", with rules)\n");
		}
		builder.append("attributes: ").append(pluginConfiguration.getAttributes());
		return builder.toString();
	}
}
