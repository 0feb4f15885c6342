/*
 * Registers plugins with the running AppEngine the way an app does. It can first plant a saved
 * configuration file and a last-run version in shared preferences, so a test controls what setup
 * finds.
 */
package com.lormeren.appengine;

import android.preference.PreferenceManager;

import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.plugins.RegisteredPlugins;
import com.lormeren.appengine.utils.FileManager;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Plays the host app's part for tests that start with the library's own AppEngineApplication.
 */
public final class Host {

    /** Registers the plugins as an app does. */
    public static void register(IPlugin... plugins) {
        RegisteredPlugins registeredPlugins = new RegisteredPlugins();
        registeredPlugins.setRegisteredPlugins(Arrays.asList(plugins));
        AppEngine.instance().setupWithPlugins(registeredPlugins);
    }

    /** Registers the plugins after a start of the given app version saved the configuration. */
    public static void startWithSavedConfiguration(String savedConfiguration, String savedVersion, IPlugin... plugins) throws Exception {
        FileManager.saveConfigurationFile(new JSONObject(savedConfiguration));
        // The key joins lastVersion_ with the example app's identifier; commit writes
        // synchronously, so the value is in place before register starts setup.
        PreferenceManager.getDefaultSharedPreferences(AppEngine.instance().getApplication()).edit()
                .putString("lastVersion_EXAMPLE_IDENTIFIER_ANDROID", savedVersion).commit();
        register(plugins);
    }
}
