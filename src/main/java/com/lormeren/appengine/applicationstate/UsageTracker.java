/*
 * Records launches, activations and moves to the background as counters and timestamps, driven by
 * lifecycle events from EventDispatcher. Each handler updates the fields and then posts
 * TrackerEvent_ValuesUpdated; ApplicationState reacts to that event by writing getValuesAsMap into
 * the state file. The JSON constructor restores those persisted values. The getters derive elapsed
 * times from the stored timestamps and the current DateUtils.getTimeInSeconds() value.
 */
package com.lormeren.appengine.applicationstate;

import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.utils.DateUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UsageTracker implements IEventObserver, ITracker {

    private final Logger logger = Logger.getLogger("AppEngine", getClass().getName());

    // Info about the name of the object
    private String name;

    /**
     * Boxed counters start at 0 in init; the long timestamps start at 0 by default until restored
     * or set by an event.
     */
    private Integer numberOfLaunches;
    private Integer numberOfActivations;
    private Integer numberOfLaunchesSinceLastUpdate;
    private Integer numberOfActivationsSinceLastUpdate;
    /**
     * This flag is not persisted, so each new instance can react once more to VersionTracker
     * reporting an update.
     */
    private boolean appUpdateTracked;

    private long totalUsageTime;
    private long usageTimeSinceLastLaunch;
    private long installDate;

    private long launchDate;
    private long previousLaunchDate;

    private long activationDate;
    private long previousActivationDate;

    private long lastDeactivationDate;
    private long previousDeactivationDate;

    private void init() {
        name = "usage";
        appUpdateTracked = false;
        numberOfLaunches = numberOfActivationsSinceLastUpdate = numberOfLaunchesSinceLastUpdate =
                numberOfActivations = 0;
        // Both constructors go through init, so every instance registers itself for the four event
        // types.
        registerObservers();
    }

    public UsageTracker() {
        init();
    }

    public UsageTracker(JSONObject appState) {
        this();

        // optString returns an empty string when the key is missing, so this test checks that a
        // "usage" entry exists before reading it.
        if (appState != null && !"".equals(appState.optString(name))) {
            JSONObject usageData = appState.optJSONObject(name);
            if (usageData != null) {
                // Only non-zero stored values are copied, because a missing key also reads as 0
                // and the defaults are already 0.
                if (usageData.optInt("numberOfLaunches") != 0) {
                    numberOfLaunches = usageData.optInt("numberOfLaunches");
                }
                if (usageData.optInt("numberOfActivations") != 0) {
                    numberOfActivations = usageData.optInt("numberOfActivations");
                }
                if (usageData.optInt("numberOfLaunchesSinceLastUpdate") != 0) {
                    numberOfLaunchesSinceLastUpdate = usageData.optInt("numberOfLaunchesSinceLastUpdate");
                }
                if (usageData.optInt("numberOfActivationsSinceLastUpdate") != 0) {
                    numberOfActivationsSinceLastUpdate = usageData.optInt("numberOfActivationsSinceLastUpdate");
                }
                if (usageData.optLong("totalUsageTime") != 0) {
                    totalUsageTime = usageData.optLong("totalUsageTime");
                }
                if (usageData.optLong("installDate") != 0) {
                    installDate = usageData.optLong("installDate");
                }
                if (usageData.optLong("launchDate") != 0) {
                    launchDate = usageData.optLong("launchDate");
                }
                if (usageData.optLong("previousLaunchDate") != 0) {
                    previousLaunchDate = usageData.optLong("previousLaunchDate");
                }
                if (usageData.optLong("activationDate") != 0) {
                    activationDate = usageData.optLong("activationDate");
                }
                if (usageData.optLong("previousActivationDate") != 0) {
                    previousActivationDate = usageData.optLong("previousActivationDate");
                }
                if (usageData.optLong("lastDeactivationDate") != 0) {
                    lastDeactivationDate = usageData.optLong("lastDeactivationDate");
                }
                if (usageData.optLong("previousDeactivationDate") != 0) {
                    previousDeactivationDate = usageData.optLong("previousDeactivationDate");
                }
            }
        } else {
            logger.error("UsageTracker init with values error.");
        }
    }

    /**
     * @return Number of the application launches.
     */
    public int getNumberOfLaunches() {
        return numberOfLaunches;
    }

    /**
     * @see ITracker#getValuesAsMap()
     */
    @Override
    public Map<String, Object> getValuesAsMap() {
        Map<String, Object> trackerData = new HashMap<String, Object>();

        // Counters are stored as long values, matching how the constructor reads them back with
        // optInt and optLong. usageTimeSinceLastLaunch is not included in this map.
        trackerData.put("numberOfLaunches", numberOfLaunches.longValue());
        trackerData.put("numberOfActivations", numberOfActivations.longValue());
        trackerData.put("numberOfLaunchesSinceLastUpdate", numberOfLaunchesSinceLastUpdate.longValue());
        trackerData.put("numberOfActivationsSinceLastUpdate", numberOfActivationsSinceLastUpdate.longValue());
        trackerData.put("totalUsageTime", totalUsageTime);
        trackerData.put("installDate", installDate);
        trackerData.put("launchDate", launchDate);
        trackerData.put("previousLaunchDate", previousLaunchDate);
        trackerData.put("activationDate", activationDate);
        trackerData.put("previousActivationDate", previousActivationDate);
        trackerData.put("lastDeactivationDate", lastDeactivationDate);
        trackerData.put("previousDeactivationDate", previousDeactivationDate);

        return trackerData;
    }

    private void registerObservers() {
        EventDispatcher.getInstance().addObserver("AppLifecycleEvent_ApplicationDidBecomeActive", this);
        EventDispatcher.getInstance().addObserver("AppLifecycleEvent_ApplicationDidEnterBackground", this);
        EventDispatcher.getInstance().addObserver("TrackerEvent_ApplicationUpdated", this);
        EventDispatcher.getInstance().addObserver("AppLifecycleEvent_ApplicationLaunched", this);
    }

    /**
     * The current activation time shifts into previousActivationDate before it is overwritten, so
     * two activations at 100 and then 300 leave previous=100 and current=300.
     */
    private void onAppActivate() {
        previousActivationDate = activationDate;
        activationDate = DateUtils.getTimeInSeconds();
        numberOfActivations++;

        // After an update, the first activation restarts the count at 1 and sets the flag. Later
        // activations in the same instance then add 1 as usual, giving 1, 2, 3, and so on.
        if (ApplicationState.instance().getVersions().getAppWasUpdated() && !appUpdateTracked) {
            numberOfActivationsSinceLastUpdate = 1;
            appUpdateTracked = true;
        } else {
            numberOfActivationsSinceLastUpdate++;
        }

        logger.debug("onAppActivate");

        EventDispatcher.getInstance().postEvent("TrackerEvent_ValuesUpdated", this);
    }

    /**
     * Method performed during the transition to the background of the app<br>
     * Update the previousDeactivationDate with the lastDeactivationDate<br>
     * Create new lastDeactivationDate with the current time.<br>
     * Calculate the usage time using activation time as base.
     */
    private void onAppDeactivate() {
        previousDeactivationDate = lastDeactivationDate;
        lastDeactivationDate = DateUtils.getTimeInSeconds();

        // The time spent active is the span from the last activation to now. A negative span, such
        // as activating at 1000 and backgrounding at 990, is clamped to 0 so that the totals never
        // shrink.
        Long currentUsageSession = lastDeactivationDate - activationDate;
        currentUsageSession = currentUsageSession < 0 ? 0 : currentUsageSession;

        totalUsageTime += currentUsageSession;
        usageTimeSinceLastLaunch += currentUsageSession;

        logger.debug("onAppDeactivate");

        EventDispatcher.getInstance().postEvent("TrackerEvent_ValuesUpdated", this);
    }

    /**
     * Method performed at the launch of the application <br>
     * Update the previousLaunchDate with the new launchDate, the current date<br>
     * Increment the corresponding number of launches.
     */
    private void onAppLaunch() {
        previousLaunchDate = launchDate;
        launchDate = DateUtils.getTimeInSeconds();
        numberOfLaunches++;

        // There is no tracking flag here, so every launch handled while getAppWasUpdated() is true
        // sets the count to 1 instead of incrementing it.
        if (ApplicationState.instance().getVersions().getAppWasUpdated()) {
            numberOfLaunchesSinceLastUpdate = 1;
        } else {
            numberOfLaunchesSinceLastUpdate++;
        }

        logger.debug("onAppLaunch");

        EventDispatcher.getInstance().postEvent("TrackerEvent_ValuesUpdated", this);
    }

    /**
     * Method performed when the app is updated; only logs the event.
     */
    private void onAppUpdate() {
        // The update event is only logged; it does not change any counter.
        logger.debug("onAppUpdate");
    }

    public String getName() {
        return name;
    }

    /**
     * The result is clamped to 0 when launchDate is later than the current time.
     */
    public Long getTimeSinceLaunch() {
        Long timeSinceLaunch = (DateUtils.getTimeInSeconds() - launchDate);
        return timeSinceLaunch < 0 ? 0L : timeSinceLaunch;
    }

    public Long getTimeSinceActivation() {
        Long timeSinceActivation = (DateUtils.getTimeInSeconds() - activationDate);
        return timeSinceActivation < 0 ? 0 : timeSinceActivation;
    }

    /**
     * The stored total plus, while the app is active, the time since the last activation. Example:
     * stored 1000, activated at 500, now 560 gives 1060; once backgrounded it is the stored total.
     */
    public Long getTotalUsageTime() {
        return activationDate > lastDeactivationDate ? totalUsageTime + getTimeSinceActivation() : totalUsageTime;
    }

    /**
     * installDate is only assigned from stored state in this class. When none was stored it is 0,
     * and the result is the current timestamp itself.
     */
    public Long getTimeSinceAppInstall() {
        Long timeSinceInstall = DateUtils.getTimeInSeconds() - installDate;
        return timeSinceInstall < 0 ? 0L : timeSinceInstall;
    }

    public Long getUsageTimeSinceLastLaunch() {
        // This follows the same rule as getTotalUsageTime. For example, stored 200, activated at
        // 500 and now 530 gives 230 while active, and 200 once backgrounded.
        return activationDate > lastDeactivationDate ? usageTimeSinceLastLaunch + getTimeSinceActivation() : usageTimeSinceLastLaunch;
    }

    public Long getTimeBetweenDeactivationAndActivation() {
        // For example, backgrounded at 200 and activated at 260 gives 60. While in the background
        // the activation is older, so the negative value becomes 0. It is also 0 if the app was
        // never activated.
        long timeBetweenDeactivationAndActivation = activationDate - lastDeactivationDate;
        return timeBetweenDeactivationAndActivation < 0 || activationDate == 0L ? 0L : timeBetweenDeactivationAndActivation;
    }

    /**
     * Method performed when receive an event from dispatcher
     *
     * @param event that carries the notification
     */
    @Override
    public void notifyEvent(Event event) {
        // Events are matched by their type string; any other type falls through and is ignored.
        if (event.getType().equals("AppLifecycleEvent_ApplicationDidBecomeActive")) {
            onAppActivate();
        } else if (event.getType().equals("AppLifecycleEvent_ApplicationDidEnterBackground")) {
            onAppDeactivate();
        } else if (event.getType().equals("AppLifecycleEvent_ApplicationLaunched")) {
            onAppLaunch();
        } else if (event.getType().equals("TrackerEvent_ApplicationUpdated")) {
            onAppUpdate();
        }
    }
}
