package com.lormeren.appengine.applicationstate;

import android.os.AsyncTask;

import com.lormeren.appengine.eventdispatcher.EventDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps every app version seen. appWasUpdated is true only when the current version was missing
 * from the stored history.
 */
public class VersionTracker implements ITracker {
    private String name;
    private Boolean appWasUpdated;
    private Integer currentVersion;
    private List<Integer> versionHistory;

    private void init() {
        name = "versions";
        appWasUpdated = false;
        versionHistory = new ArrayList<Integer>();

        currentVersion = 1051201;
    }

    public VersionTracker() {
        init();
        versionHistory.add(currentVersion);
    }

    public VersionTracker(JSONObject appState) {
        init();

        // With no stored state, only the current version is recorded and no update is reported.
        if (appState == null) {
            versionHistory.add(currentVersion);
            return;
        }

        // Without a stored "versions" object, likewise only the current version is recorded.
        if (appState.optJSONObject(name) != null) {
            JSONObject versionData = appState.optJSONObject(name);
            if (versionData != null) {
                JSONArray versions = versionData.optJSONArray("versionHistory");
                if (versions != null) {
                    for (int i = 0; i < versions.length(); i++) {
                        versionHistory.add(versions.optInt(i));
                    }
                }

                // On a new version it is recorded, the update flag is set and the events are
                // posted off the calling thread.
                if (!versionHistory.contains(currentVersion)) {
                    versionHistory.add(currentVersion);
                    appWasUpdated = true;
                    new UpdateAsync().execute();
                }
            }
        } else {
            versionHistory.add(currentVersion);
        }
    }

    /**
     * @see ITracker#getValuesAsMap()
     */
    @Override
    public Map<String, Object> getValuesAsMap() {
        Map<String, Object> tracker = new HashMap<String, Object>();

        // Only the history is written. appWasUpdated is recomputed on every start.
        tracker.put("versionHistory", versionHistory.toArray());

        return tracker;
    }

    public String getName() {
        return name;
    }

    /**
     * Return if the app was updated or not.<br>
     * It is true when the current version was not in the stored version history.
     *
     * @return true if the app was updated, otherwise false.
     */
    public Boolean getAppWasUpdated() {
        return appWasUpdated;
    }


    private class UpdateAsync extends AsyncTask<Object, Boolean, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            // The event source here is the task object, not the VersionTracker. The first event
            // lets ApplicationState save the new history.
            EventDispatcher.getInstance().postEvent("TrackerEvent_ValuesUpdated", this);
            EventDispatcher.getInstance().postEvent("TrackerEvent_ApplicationUpdated", this);

            return null;
        }
    }
}
