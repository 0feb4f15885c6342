/*
 * Links plugins to named triggers and runs plugin setup in two phases. setup(RegisteredPlugins)
 * records plugin versions, sets up the plugins flagged to start before remote configuration, and
 * waits for the configuration-available event; onConfigAvailable then sets up counters and the
 * remaining plugins and posts the initialization-complete event. Both phases fill triggerMap,
 * which executeTrigger reads to pick the plugins for a trigger, order them by that trigger's
 * priority and let each act when its rules allow. App lifecycle transitions from AppEngine are
 * posted as events and forwarded to every registered plugin.
 */
package com.lormeren.appengine;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lormeren.appengine.applicationstate.CounterRepository;
import com.lormeren.appengine.conditions.ICondition;
import com.lormeren.appengine.configuration.AppConfiguration;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.plugins.PluginConfiguration;
import com.lormeren.appengine.plugins.RegisteredPlugins;
import com.lormeren.appengine.triggers.Trigger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Orchestrator {
    private Logger logger;
    private AppConfiguration appConfiguration;
    private RegisteredPlugins registeredPlugins;
    /**
     * Plugin identifier to version string, later tagged with an "identifier" entry and posted as
     * the payload of a state-changed event.
     */
    private Map<String, Object> pluginVersions;
    private IEventObserver appConfigurationAvailable = new IEventObserver() {
        @Override
        public void notifyEvent(Event event) {
            // The event can come from the loader's thread before setup() has finished, so the
            // late setup waits for the main thread, which runs setup().
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onConfigAvailable();
                }
            });
        }
    };

    private IEventObserver unityAppReady = new IEventObserver() {
        @Override
        public void notifyEvent(Event event) {
            // The only reaction to this event is removing this observer, so it runs at most once
            // per registration.
            EventDispatcher.getInstance().removeObserver(
                    "AppEngineInternalEvent_UnityAppReady",
                    unityAppReady
            );
        }
    };

    /**
     * Trigger name to the plugins mapped to it; a name gets an entry only when a plugin's
     * configuration or default triggers declare it.
     */
    private Map<String, ArrayList<IPlugin>> triggerMap = new ConcurrentHashMap<String, ArrayList<IPlugin>>();

    public Orchestrator() {
        this.logger = Logger.getLogger("AppEngine", this.getClass().getName());
    }

    /**
     * Order matters: setup() iterates registeredPlugins and writes into pluginVersions, so both
     * must be assigned before it runs.
     */
    public void setup(RegisteredPlugins registeredPlugins) {
        this.registeredPlugins = registeredPlugins;
        initPluginVersions(registeredPlugins);
        ApplicationInfo.getInstance().setRegisteredPlugins(pluginVersions);
        this.setup();
        EventDispatcher.getInstance().addObserver("AppEngineInternalEvent_UnityAppReady", unityAppReady);
    }

    private void initPluginVersions(RegisteredPlugins registeredPlugins) {
        pluginVersions = new HashMap<String, Object>(registeredPlugins.getRegisteredPlugins().size());
        for (IPlugin plugin : registeredPlugins.getRegisteredPlugins()) {
            pluginVersions.put(plugin.getIdentifier(), plugin.getVersion().toString());
        }
    }

    public void setup() {
        // Registered before the configuration object is built, so an availability event sent after
        // this line reaches the late-setup path.
        EventDispatcher.getInstance().addObserver("AppEngineInternalEvent_AppConfigurationAvailable", this.appConfigurationAvailable);

        appConfiguration = new AppConfiguration();
        logger.debug("Initializing plug-ins");

        for (IPlugin plugin : this.registeredPlugins.getRegisteredPlugins()) {
            // Only plugins flagged to start early are set up here; the rest wait for
            // onConfigAvailable, which skips these.
            if (plugin.isInitializedBeforeRemoteConfig()) {
                PluginConfiguration pluginConfiguration = this.configTriggerInAppConfiguration(plugin, plugin.getIdentifier());
                this.configInternalTriggerDefaultByPlugin(plugin, pluginConfiguration);

                // A failing plugin is logged and the loop goes on to the next one; a duplicate
                // mapping thrown by the mapping step above is outside this try and does stop the
                // loop.
                try {
                    plugin.setup(this.appConfiguration);
                } catch (Exception e) {
                    logger.error("Exception initializing plugin '" + plugin.getName() + "' ('" + plugin.getIdentifier() + "')");
                    logger.error(e, "%s", e.getMessage());
                    logger.error(Arrays.toString(e.getStackTrace()));
                }
            }
        }

        pluginVersions.put("identifier", "appengine_registered_plugins");
        EventDispatcher.getInstance().postEvent("StateEvent_StateChanged", this, pluginVersions);
        EventDispatcher.getInstance().postEvent("AppLifecycleEvent_ApplicationLaunched", this);
    }

    private void onConfigAvailable() {
        EventDispatcher.getInstance().removeObserver("AppEngineInternalEvent_AppConfigurationAvailable", this.appConfigurationAvailable);

        // With no plugins, completion is posted at once, and counters are not set up from the
        // configuration.
        if (this.registeredPlugins == null || this.registeredPlugins.getRegisteredPlugins().size() == 0) {
            logger.debug("No plugin to set up");
            EventDispatcher.getInstance().postEvent("AppEngineEvent_InitializationComplete", this);
            return;
        }

        logger.info("Configuring plug-ins");

        // Counters are defined from the configuration before late plugins start.
        CounterRepository.instance().setupCounters(this.appConfiguration.getCounterDefinitions());

        for (IPlugin plugin : registeredPlugins.getRegisteredPlugins()) {

            if (plugin.isInitializedBeforeRemoteConfig()) continue;

            PluginConfiguration pluginConfiguration = configTriggerInAppConfiguration(plugin, plugin.getIdentifier());
            this.configInternalTriggerDefaultByPlugin(plugin, pluginConfiguration);

            try {
                plugin.setup(this.appConfiguration);
            } catch (Exception e) {
                logger.error("Exception initializing plugin '" + plugin.getName() + "' ('" + plugin.getIdentifier() + "')");
                logger.error(e, "%s", e.getMessage());
                logger.error(Arrays.toString(e.getStackTrace()));
            }
        }

        logger.debug("Trigger mapping:\n" + this.triggerMap);
        EventDispatcher.getInstance().postEvent("AppEngineEvent_InitializationComplete", this);
    }

    /**
     * Maps the plugin under every trigger in its configuration section, creating the list on first
     * use. Declaring the same trigger twice for one plugin throws a RuntimeException, which ends
     * the setup phase running it.
     */
    private PluginConfiguration configTriggerInAppConfiguration(IPlugin plugin, String pluginKey) {
        PluginConfiguration pluginConfiguration = this.appConfiguration.configForPlugin(pluginKey, plugin.isInitializedBeforeRemoteConfig());

        for (Trigger trigger : pluginConfiguration.getTriggers()) {

            if (!this.triggerMap.containsKey(trigger.getName())) {
                ArrayList<IPlugin> list = new ArrayList<IPlugin>();
                this.triggerMap.put(trigger.getName(), list);
            }

            ArrayList<IPlugin> list = this.triggerMap.get(trigger.getName());

            if (list.contains(plugin)) {
                throw new RuntimeException("Invalid setup - more than one definition for the same plugin/trigger combination");
            }

            list.add(plugin);
        }

        return pluginConfiguration;
    }

    /**
     * Adds the plugin's default triggers to the map and to its configuration, so executeTrigger's
     * triggerNamed lookup finds them. A default trigger already mapped for this plugin, for
     * example one also declared in its configuration, is skipped and keeps the configured
     * definition.
     */
    private void configInternalTriggerDefaultByPlugin(IPlugin plugin, PluginConfiguration pluginConfiguration) {
        ArrayList<Trigger> internalTriggerList = plugin.getDefaultTriggers();
        if (internalTriggerList.size() > 0) {

            this.logger.info("Carregando as triggers internas do plugin: " + plugin.getIdentifier());

            for (Trigger trigger : internalTriggerList) {

                if (!this.triggerMap.containsKey(trigger.getName())) {
                    ArrayList<IPlugin> list = new ArrayList<IPlugin>();
                    this.triggerMap.put(trigger.getName(), list);
                }

                ArrayList<IPlugin> list = this.triggerMap.get(trigger.getName());
                if (list.contains(plugin)) continue;

                list.add(plugin);
                pluginConfiguration.addTrigger(trigger);
            }
        }
    }

    public void applicationDidEnterBackground(Activity activity) {
        EventDispatcher.getInstance().postEvent("AppLifecycleEvent_ApplicationDidEnterBackground", this);
        // The lifecycle event is posted even before setupWithPlugins(); only the plugin calls need
        // registeredPlugins.
        if (this.registeredPlugins == null) return;

        for (IPlugin plugin : this.registeredPlugins.getRegisteredPlugins()) {
            plugin.applicationDidEnterBackground(activity);
        }
    }

    public void applicationDidBecomeActive(Activity activity) {
        EventDispatcher.getInstance().postEvent("AppLifecycleEvent_ApplicationDidBecomeActive", this);
        if (this.registeredPlugins == null) return;

        for (IPlugin plugin : this.registeredPlugins.getRegisteredPlugins()) {
            plugin.applicationDidBecomeActive(activity);
        }
    }

    public void executeTrigger(final String triggerName, Map<String, Object> data) {
        this.logger.verbose("executeTrigger: %s, data: %s", triggerName, data == null ? "null" : data.toString());

        // Counters are incremented even when no plugin is mapped to the trigger.
        CounterRepository.instance().incrementCountersForTrigger(triggerName);

        List<IPlugin> frozenPlugins = triggerMap.get(triggerName);
        if (frozenPlugins == null) {
            this.logger.debug("No plugin registered to act for this trigger: %s", triggerName);
            return;
        }

        this.logger.verbose("Acting plugins count for trigger '%s': %d", triggerName, frozenPlugins.size());

        // Sorting a copy leaves the shared list in triggerMap in registration order.
        ArrayList<IPlugin> plugins = new ArrayList<IPlugin>(frozenPlugins);
        // Higher trigger priority first
        Collections.sort(plugins, new Comparator<IPlugin>() {
            @Override
            public int compare(IPlugin plugin1, IPlugin plugin2) {
                PluginConfiguration configPlugin1 = appConfiguration.configForPlugin(plugin1.getIdentifier(), plugin1.isInitializedBeforeRemoteConfig());
                PluginConfiguration configPlugin2 = appConfiguration.configForPlugin(plugin2.getIdentifier(), plugin2.isInitializedBeforeRemoteConfig());
                Trigger trigger1 = configPlugin1.triggerNamed(triggerName);
                Trigger trigger2 = configPlugin2.triggerNamed(triggerName);
                if (trigger1.getPriority() == trigger2.getPriority()) return 0;
                else if (trigger1.getPriority() < trigger2.getPriority()) return 1;
                else return -1;
            }
        });

        for (IPlugin plugin : plugins) {
            PluginConfiguration pluginConfiguration = this.appConfiguration.configForPlugin(plugin.getIdentifier(), plugin.isInitializedBeforeRemoteConfig());
            Trigger trigger = pluginConfiguration.triggerNamed(triggerName);

            ICondition rules = trigger.getRules();

            // A trigger with no rules always acts; with rules it acts only if satisfied() returns
            // true, otherwise it is just logged.
            if (rules == null) {
                this.logger.verbose("No rule to evaluate, executing trigger '%s'", triggerName);
                plugin.act(trigger, data);
                continue;
            }

            // Process custom user-defined rules if they exist
            if (rules != null && rules.satisfied()) {
                plugin.act(trigger, data);
                continue;
            }

            this.logger.debug("Rules not satisfied to execute the trigger %s", triggerName);
        }
    }


    public void executeInternalTrigger(final String triggerName, Map<String, Object> data) {
        // Only this one name is handled; any other name passed here does nothing.
        if (AppEngine.internalTriggerAppEngineCheckRemoteAttributesAvailable.equals(triggerName)) {
            this.logger.verbose("executeInternalTrigger - executing internal trigger '%@'", triggerName);
            AppEngine.instance().getRemoteAttributes().checkRemoteAttributesLoaded();
        }
    }
}
