/*
 * Holds the plugin list sorted by descending initialization priority and renders it as a
 * multi-line summary for logs.
 */
package com.lormeren.appengine.plugins;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class RegisteredPlugins {
    private ArrayList<IPlugin> registeredPlugins;

    public RegisteredPlugins() {
        registeredPlugins = new ArrayList<>();
    }

    /**
     * Returns the live list, so a caller's changes bypass the priority sort.
     */
    public List<IPlugin> getRegisteredPlugins() {
        return registeredPlugins;
    }

    public void setRegisteredPlugins(List<IPlugin> registeredPlugins) {
        // Copies the argument, so later changes to the caller's list don't affect the stored
        // order.
        this.registeredPlugins = new ArrayList<>(registeredPlugins);

        // Higher initialization priority comes first
        Collections.sort(this.registeredPlugins, new Comparator<IPlugin>() {
            @Override
            public int compare(IPlugin o1, IPlugin o2) {
                if (o1.getInitializationPriority() == o2.getInitializationPriority()) {
                    return 0;
                }

                // Higher priority sorts first, so priorities 1, 5, 3 become 5, 3, 1;
                // Collections.sort is stable, so plugins with equal priority keep their input
                // order.
                return (o1.getInitializationPriority() < o2.getInitializationPriority()) ? 1 : -1;
            }
        });
    }

    @Override
    public String toString() {
        StringBuilder plugins = new StringBuilder();
        for (IPlugin plugin : registeredPlugins) {
            plugins.append(String.format(Locale.getDefault(), "\t- %s v%s - build number: %s, initialization priority: %d, init before remote config: %s\n",
                    plugin.getName(), plugin.getVersion(), plugin.getBuildNumber(), plugin.getInitializationPriority(), plugin.isInitializedBeforeRemoteConfig() ? "true" : "false"));
        }
        return String.format(Locale.getDefault(),
                "<%s:%d>\nRegistered plugins: (\n%s)\n", getClass().getName(), hashCode(), plugins.toString());
    }
}
