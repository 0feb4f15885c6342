/*
 * Lets the engine query a plugin's identity, version and initialization ordering, and hand it the
 * app configuration. The engine also runs it for a trigger with data and forwards foreground and
 * background changes together with the current activity.
 */
package com.lormeren.appengine.plugins;

import android.app.Activity;

import com.lormeren.appengine.configuration.AppConfiguration;
import com.lormeren.appengine.triggers.Trigger;

import java.util.ArrayList;
import java.util.Map;

/**
 * A plugin that the Orchestrator sets up and runs for the triggers mapped to it.
 */
public interface IPlugin {
    String getIdentifier();

    String getName();

    Version getVersion();

    String getBuildNumber();

    int getInitializationPriority();

    boolean isInitializedBeforeRemoteConfig();

    ArrayList<Trigger> getDefaultTriggers();

    void setup(AppConfiguration appConfiguration);

    PluginExecutionResult act(Trigger trigger, Map<String, Object> data);

    void applicationDidEnterBackground(Activity activity);

    void applicationDidBecomeActive(Activity activity);
}
