/*
 * Acts as the single entry point that an Android Application creates once: the constructor sets up
 * logging, reports missing app identifiers, starts ApplicationState and builds the Orchestrator
 * and RemoteAttributes that the rest of the class delegates to. Triggers sent in by the app are
 * routed to the Orchestrator, with the names listed as internal going to its internal-trigger
 * path. Registered as an activity lifecycle callback, it keeps the names of resumed activities to
 * tell when the whole app moves to the background or comes back, and forwards those transitions to
 * the Orchestrator. create() must run before instance(), and setupWithPlugins() before triggers
 * can reach any plugin.
 */
package com.lormeren.appengine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.lormeren.appengine.applicationstate.ApplicationState;
import com.lormeren.appengine.configuration.RemoteAttributes;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.plugins.RegisteredPlugins;
import com.lormeren.appengine.utils.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppEngine implements Application.ActivityLifecycleCallbacks {
    /**
     * Assigned inside the constructor, so it becomes non-null as soon as create() builds the first
     * object, and create() uses it to refuse a second construction.
     */
    private static AppEngine instance;
    /**
     * A trigger with this exact name is caught by isInternalTrigger and handled by the
     * Orchestrator's internal path instead of the plugin trigger map.
     */
    public static final String internalTriggerAppEngineCheckRemoteAttributesAvailable = "AppEngineCheckRemoteAttributesAvailable";

    private Application application;
    private Orchestrator orchestrator;
    private RemoteAttributes remoteAttributes;
    /**
     * Static and only assigned by the constructor, so forceLog() and create()'s warning rely on a
     * first create() call having run.
     */
    private static Logger logger;
    private boolean isBackground = true;
    /**
     * Names of resumed, non-excluded activities: added on each resume and removed once on pause,
     * so an empty list means no tracked activity is in front.
     */
    private List<String> foregroundActivities = new ArrayList<String>();
    /**
     * Activity names, in getLocalClassName form, that all three lifecycle handlers ignore, so such
     * an activity neither counts as foreground nor triggers background or active events.
     */
    private List<String> excludedAdActivities = new ArrayList<String>();
    private List<String> internalTriggers = new ArrayList();

    private AppEngine(Application application) {
        instance = this;
        this.application = application;
        Logger.initFabric(this.application.getApplicationContext(), new Crashlytics());
        logger = Logger.getLogger("AppEngine", this.getClass().getName());

        logger.debug("Initializing AppEngine - version 1.5.12 - build number:1051201");

        // A missing identifier is only logged; construction goes on, so the engine still starts
        // without it.
        if (ApplicationInfo.getInstance().getAppIdentifier() == null) {
            logger.error("The app identifier is undefined. This can cause unexpected behaviors and will prevent the AppEngine and its plugins to retrieve an updated configuration over internet.");
            StringBuilder example = new StringBuilder();
            example.append("<meta-data android:name=\"appengine_app_identifier\" android:value=\"EXAMPLE_IDENTIFIER_ANDROID\" />\n");
            example.append("<meta-data android:name=\"appengine_game_name\" android:value=\"EXAMPLE_GAME\" />");
            logger.error("Define it as in this example: \n" + example.toString());
        }

        logger.debug("Debug environment: " + (ApplicationInfo.getInstance().isDebugEnvironment() ? "YES" : "NO"));
        logger.debug("Country code: " + ApplicationInfo.getInstance().getCountryCode());
        logger.debug("App version: " + ApplicationInfo.getInstance().getAppVersion() + " (version code: " + ApplicationInfo.getInstance().getAppVersionCode() + ")");
        logger.debug("App identifier: " + ApplicationInfo.getInstance().getAppIdentifier());
        logger.debug("Game identifier: " + ApplicationInfo.getInstance().getGameName());
        // Called only to create the ApplicationState singleton before the Orchestrator and remote
        // attributes exist.
        ApplicationState.instance();
        this.orchestrator = new Orchestrator();
        this.remoteAttributes = new RemoteAttributes();
        createInternalTriggers();

    }

    /**
     * Affects only callbacks that arrive after the call; an activity already counted in the
     * foreground list stays there.
     */
    public void addExcludedActivity(String activityName) {
        excludedAdActivities.add(activityName);
    }

    /**
     * A later call is ignored together with its Application argument, so the first Application
     * stays the one in use.
     */
    public static void create(Application application) {
        if (instance != null) {
            logger.warn("AppEngine.create(app) was called more than once, but it is initialized already. Ignoring.");
            return;
        }
        new AppEngine(application);
    }

    public static AppEngine instance() {
        if (instance == null) {
            throw new RuntimeException("Your application must call AppEngine.create(Application app) to initialize AppEngine properly.\n");
        }

        return instance;
    }

    public void setupWithPlugins(RegisteredPlugins plugins) {
        logger.debug("Setup - plugins: " + plugins);

        this.orchestrator.setup(plugins);
    }

    public void executeTrigger(String triggerName) {
        this.executeTrigger(triggerName, new HashMap<String, Object>());
    }

    /**
     * Internal names, checked by exact string match, go to executeInternalTrigger; every other
     * name goes to the plugin trigger map.
     */
    public void executeTrigger(String triggerName, Map<String, Object> data) {
        if (this.isInternalTrigger(triggerName)) {
            this.orchestrator.executeInternalTrigger(triggerName, data);
        } else {
            this.orchestrator.executeTrigger(triggerName, data);
        }
    }

    /**
     * Unlike the Map overload, this one and the next pass every name to the plugin trigger map
     * without the internal-name check; a non-null activity is added to the parsed data under the
     * key "Activity".
     */
    public void executeTrigger(String triggerName, String jsonData, Activity activity) {
        Map<String, Object> data = JSONUtils.convertJsonToMap(jsonData);

        if (activity != null) {
            data.put("Activity", activity);
        }

        this.orchestrator.executeTrigger(triggerName, data);
    }

    public void executeTrigger(String triggerName, String jsonData) {
        Map<String, Object> data = JSONUtils.convertJsonToMap(jsonData);
        this.orchestrator.executeTrigger(triggerName, data);
    }

    public Application getApplication() {
        return this.application;
    }

    public Context getApplicationContext() {
        return this.application.getApplicationContext();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (this.excludedAdActivities.contains(activity.getLocalClassName())) {
            return;
        }
        String activityName = activity.getLocalClassName();
        // remove(Object) drops only the first matching entry, so an activity resumed twice without
        // a pause keeps one entry after a single pause.
        if (this.foregroundActivities.contains(activityName)) {
            this.foregroundActivities.remove(activityName);

        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (this.excludedAdActivities.contains(activity.getLocalClassName())) {
            return;
        }
        String activityName = activity.getLocalClassName();
        // Added even if already present, which is why a pause removes just one occurrence.
        this.foregroundActivities.add(activityName);

        // isBackground starts true, so the first resume after launch reports becoming active, as
        // does every resume after a detected background.
        if (this.isBackground) {
            this.isBackground = false;
            this.orchestrator.applicationDidBecomeActive(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (this.excludedAdActivities.contains(activity.getLocalClassName())) {
            return;
        }
        // Pause runs before the next activity's resume and stop after it, so going from A to B
        // gives A paused (empty list), B resumed (list [B]), A stopped (not empty): no background
        // event is sent. Only the last visible activity stopping finds the list empty.
        if (isApplicationClosed()) {
            this.isBackground = true;
            this.orchestrator.applicationDidEnterBackground(activity);
        }
    }

    private boolean isApplicationClosed() {
        return this.foregroundActivities.size() == 0;
    }


    public RemoteAttributes getRemoteAttributes() {
        return this.remoteAttributes;
    }

    /**
     * Sets whether the log should show its messages even when in release environment.
     *
     * @param shouldForce
     */
    public static void forceLog(boolean shouldForce) {
        logger.forceLog(shouldForce);
    }

    private void createInternalTriggers() {
        this.internalTriggers.add(AppEngine.internalTriggerAppEngineCheckRemoteAttributesAvailable);
    }

    /**
     * A linear equals scan; a null name never matches, so it is treated as a normal trigger.
     */
    private boolean isInternalTrigger(String triggerName) {
        for (String triggerInList : internalTriggers)
            if (triggerInList.equals(triggerName))
                return true;

        return false;
    }

}
