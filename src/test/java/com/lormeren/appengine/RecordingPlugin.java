package com.lormeren.appengine;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.lormeren.appengine.configuration.AppConfiguration;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.plugins.PluginExecutionResult;
import com.lormeren.appengine.plugins.RegisteredPlugins;
import com.lormeren.appengine.plugins.Version;
import com.lormeren.appengine.triggers.Trigger;
import com.lormeren.appengine.utils.FileManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A host's own small plugin: writes what AppEngine asks of it into a shared journal.
 */
public class RecordingPlugin implements IPlugin {
    private final String identifier;
    private final boolean beforeRemoteConfig;
    private final ArrayList<Trigger> defaultTriggers = new ArrayList<Trigger>();
    private final List<String> journal;
    public Map<String, Object> lastData;

    public RecordingPlugin(String identifier, boolean beforeRemoteConfig, List<String> journal, String... defaultTriggers) {
        this.identifier = identifier;
        this.beforeRemoteConfig = beforeRemoteConfig;
        this.journal = journal;
        for (String trigger : defaultTriggers) {
            this.defaultTriggers.add(new Trigger(trigger));
        }
    }

    public String getIdentifier() { return identifier; }
    public String getName() { return identifier; }
    public Version getVersion() { return new Version("1.0"); }
    public String getBuildNumber() { return "1"; }
    public int getInitializationPriority() { return 0; }
    public boolean isInitializedBeforeRemoteConfig() { return beforeRemoteConfig; }
    public ArrayList<Trigger> getDefaultTriggers() { return defaultTriggers; }

    public void setup(AppConfiguration appConfiguration) {
        journal.add(identifier + " setup");
    }

    public PluginExecutionResult act(Trigger trigger, Map<String, Object> data) {
        lastData = data;
        journal.add(identifier + " " + trigger.getName());
        return PluginExecutionResult.ExecutionFinished;
    }

    public void applicationDidEnterBackground(Activity activity) {
        journal.add(identifier + " background");
    }

    public void applicationDidBecomeActive(Activity activity) {
        journal.add(identifier + " active");
    }

    /**
     * Plays a host that ran before: a configuration saved by the given app version, then the
     * plugins registered as the app does.
     */
    public static void startWithSavedConfiguration(String savedConfiguration, String savedVersion, IPlugin... plugins) throws Exception {
        FileManager.saveConfigurationFile(new JSONObject(savedConfiguration));
        PreferenceManager.getDefaultSharedPreferences(AppEngine.instance().getApplication()).edit()
                .putString("lastVersion_EXAMPLE_IDENTIFIER_ANDROID", savedVersion).commit();
        RegisteredPlugins registeredPlugins = new RegisteredPlugins();
        registeredPlugins.setRegisteredPlugins(Arrays.asList(plugins));
        AppEngine.instance().setupWithPlugins(registeredPlugins);
    }
}
