/*
 * Keeps only the name of the plugin it was created for, set once.
 */
package com.lormeren.appengine.plugins;

/**
 * In-memory state of one plugin, kept by ApplicationState.
 */
public class PluginState {
    private String pluginName;

    public PluginState(String pluginName) {
        this.pluginName = pluginName;
    }
}
