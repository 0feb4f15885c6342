package com.lormeren.appengine.applicationstate;

import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.plugins.PluginState;
import com.lormeren.appengine.utils.FileManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder for the session, usage and version trackers. It writes them to the state
 * file whenever a TrackerEvent_ValuesUpdated event arrives.
 */
public class ApplicationState implements IEventObserver {

	private static ApplicationState instance;
	
	private Map<String, PluginState> pluginStateMap;
	
	private UIState ui;
	private SessionTracker session;
	private UsageTracker usage;
	private VersionTracker versions;

	private final Logger logger = Logger.getLogger("AppEngine", getClass().getName());

	/**
	 * ApplicationState main provider for the persistence singleton.
	 * @return the shared ApplicationState instance.
	 */
	public static ApplicationState instance() {
		// Created on first call. Later calls return the same instance and do not reread the file.
		if (instance == null) {
			instance = new ApplicationState();
		}
		return instance;
	}
	
	private ApplicationState () {
		pluginStateMap = new HashMap<String, PluginState>();
				
		// A null result means there is no stored state. The trackers then start from defaults, and
		// the file is written at once so the next start finds it.
		JSONObject appState = FileManager.readApplicationStateFile();
		if (appState != null) {
			logger.debug("ApplicationState data found.");
			session = new SessionTracker(appState);
			usage = new UsageTracker(appState);
			versions = new VersionTracker(appState);
		} else {
			logger.debug("ApplicationState file not found. Creating a new one.");
			session = new SessionTracker();
			usage = new UsageTracker();
			versions = new VersionTracker();
			saveState();
		}
		ui = new UIState();
		ui.setBannerCanBeShown(true);
		ui.setFullscreenInterceptionPossible(true);
		
		// This is registered only after all trackers exist. From here on, every ValuesUpdated
		// event rewrites the whole file.
		EventDispatcher.getInstance().addObserver("TrackerEvent_ValuesUpdated", this);
	}
	
	/**
	 * Returns the plugin state of the plugin identified by pluginName
	 * @param pluginName Name of the plugin that you want to get the plugin state
	 * @return PluginState
	 */
	public PluginState stateForPlugin (String pluginName) {
		// A state is created on first request and the same instance is returned afterwards. Plugin
		// states live only in memory and are never written by saveState.
		PluginState ps = pluginStateMap.get(pluginName);
		if (ps == null) {
			ps = new PluginState(pluginName);
			pluginStateMap.put(pluginName, ps);
		}
		
		return ps;
	}
	
	public UIState getUi() {
		return ui;
	}
	
	public SessionTracker getSession() {
		return session;
	}
	
	/**
	 * Return the info about the number of usages of the app (activations, launches, etc.).
	 *  
	 * @return The UsageTracker object.
	 */
	public UsageTracker getUsage() {
		return usage;
	}
	
	public VersionTracker getVersions() {
		return versions;
	}
	
	private void saveState () {
		// The file holds one object per tracker, keyed by its getName(): "session", "usage" and
		// "versions". UI state is not stored.
		JSONObject appData = new JSONObject();
		try {
			appData.put(session.getName(), new JSONObject(session.getValuesAsMap()));
			appData.put(usage.getName(), new JSONObject(usage.getValuesAsMap()));
			appData.put(versions.getName(), new JSONObject(versions.getValuesAsMap()));
		
			FileManager.saveApplicationStateFile(appData);
			logger.debug("ApplicationState file saved.");
		} catch (JSONException e) {
			// A JSONException thrown while building appData skips the write, so the file on disk
			// keeps its previous contents.
			logger.error(e,"Error saving application state file: " + e.getMessage());
		} 
	}
	
	/**
	 * Method performed when receive an event from dispatcher
	 * @param event that carries the notification
	 */
	@Override
	public void notifyEvent(Event event) {	
		// Every other event type is ignored.
		if("TrackerEvent_ValuesUpdated".equals(event.getType()))
			saveState();
	}
}
