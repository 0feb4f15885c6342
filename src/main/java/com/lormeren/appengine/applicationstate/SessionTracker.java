package com.lormeren.appengine.applicationstate;

import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SessionTracker will track the time elapsed between activations of the application
 * and allow to determine if the session is "expired" or not.
 *
 */
public class SessionTracker implements IEventObserver {

	private final Logger logger = Logger.getLogger("AppEngine", getClass().getName());
	
	/**
	 * Expressed in minutes but compared against second timestamps as SESSION_DURATION * 60, which
	 * is 60 seconds.
	 */
	private final static Long SESSION_DURATION = 1L; // Minutes
	
	// Info about the name of the object
	private String name;
	
	// Session data
	private Long sessionDuration;
	private List<Long> sessionDurationHistory;
	private Long averageSessionDuration;
	private Integer numberOfSessions;
	
	private Integer numberOfSessionsSinceLastUpdate;
	private Boolean appUpdateTracked;

	private Long sessionStartDate;
	private Long sessionEndDate;	
	
	private Long previousSessionStartDate;
	private Long previousSessionEndDate;
	private Long previousSessionDuration;
	private Long timeIntervalBetweenCurrentAndPreviousSession;
	
	/**
	 * Resets every field to zero and subscribes to lifecycle events. It runs from both
	 * constructors.
	 */
	private void init () {
		name = "session";
		sessionStartDate = sessionEndDate = sessionDuration = 0L;
		sessionDurationHistory = new ArrayList<Long>();
		appUpdateTracked = false;
		
		registerObservers();
		
		numberOfSessions = numberOfSessionsSinceLastUpdate = 0;
		averageSessionDuration = timeIntervalBetweenCurrentAndPreviousSession =
				previousSessionDuration = previousSessionEndDate = previousSessionStartDate = 0L;
	}
	
	public SessionTracker () {
		init();
	}
	
	public SessionTracker (JSONObject appState) {
		this();
		
		JSONObject sessionData = appState.optJSONObject(name);
		if (sessionData != null) {
			// Stored values replace defaults only when nonzero. A stored 0 and a missing key give
			// the same result.
			if (sessionData.optInt("numberOfSessions") != 0) {
				numberOfSessions = sessionData.optInt("numberOfSessions");
			}
			if (sessionData.optInt("numberOfSessionsSinceLastUpdate") != 0) {
				numberOfSessionsSinceLastUpdate = sessionData.optInt("numberOfSessionsSinceLastUpdate");
			}
			if (sessionData.optLong("sessionStartDate") != 0) {
				sessionStartDate = sessionData.optLong("sessionStartDate");
			}
			if (sessionData.optLong("sessionEndDate") != 0) {
				sessionEndDate = sessionData.optLong("sessionEndDate");
			}
			if (sessionData.optLong("previousSessionStartDate") != 0) {
				previousSessionStartDate = sessionData.optLong("previousSessionStartDate");
			}
			if (sessionData.optLong("previousSessionEndDate") != 0) {
				previousSessionEndDate = sessionData.optLong("previousSessionEndDate");
			}
			if (sessionData.optLong("previousSessionDuration") != 0) {
				previousSessionDuration = sessionData.optLong("previousSessionDuration");
			}
			
			// Stored history is appended to the empty list created by init.
			if (sessionData.optJSONArray("sessionDurationHistory") != null) {
				JSONArray sessHistory = sessionData.optJSONArray("sessionDurationHistory");
				
				for (int i = 0; i < sessHistory.length(); i++) {
					sessionDurationHistory.add(sessHistory.optLong(i));
				}
			}
			
			if (sessionData.optLong("timeIntervalBetweenCurrentAndPreviousSession") != 0) {
				timeIntervalBetweenCurrentAndPreviousSession = 
						sessionData.optLong("timeIntervalBetweenCurrentAndPreviousSession");
			}
		}
	}
	
	/**
	 * Return the value of the current session duration.<br>
	 * Note that it will be 0 if you are outside a session.
	 * 
	 * @return value of current session duration
	 */
	public Long getSessionDuration() {
		return sessionDuration;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * averageSessionDuration, sessionDuration and appUpdateTracked are not written. They start
	 * from their defaults in each process.
	 */
	public Map<String, Object> getValuesAsMap() {
		Map<String, Object> trackerData = new HashMap<String, Object>();
		
		trackerData.put("numberOfSessions", numberOfSessions.longValue());
		trackerData.put("numberOfSessionsSinceLastUpdate", numberOfSessionsSinceLastUpdate.longValue());
		trackerData.put("sessionStartDate", sessionStartDate);
		trackerData.put("sessionEndDate", sessionEndDate);
		trackerData.put("previousSessionStartDate", previousSessionStartDate);
		trackerData.put("previousSessionEndDate", previousSessionEndDate);
		trackerData.put("previousSessionDuration", previousSessionDuration);
		trackerData.put("sessionDurationHistory", sessionDurationHistory.toArray());
		trackerData.put("timeIntervalBetweenCurrentAndPreviousSession", timeIntervalBetweenCurrentAndPreviousSession);
		
		return trackerData;
	}
	
	/**
	 * Auxiliary method to register observers for the events:<br>
	 * 1. AppLifecycleEvent_ApplicationDidBecomeActive<br>
	 * 2. AppLifecycleEvent_ApplicationDidEnterBackground
	 */
	private void registerObservers (){
		EventDispatcher.getInstance().addObserver("AppLifecycleEvent_ApplicationDidBecomeActive", this);
		EventDispatcher.getInstance().addObserver("AppLifecycleEvent_ApplicationDidEnterBackground", this);
	}
	
	/**
	 * Method performed when receive an event from dispatcher
	 * @param event from dispatcher
	 */
	@Override
	public void notifyEvent(Event event) {
		logger.debug("SessionTracker event received: %s.", event.getType());
		
		if (event.getType().equals("AppLifecycleEvent_ApplicationDidBecomeActive")) {
			onActivate();
		} else if (event.getType().equals("AppLifecycleEvent_ApplicationDidEnterBackground")) {
			onDeactivate();
		}
	}
	
	/**
	 * Method performed during the activation of the app if a new session should be created <br>
	 * Verify the previous session data to check if a it is still valid or not to saves it.
	 */
	private void onActivate () {
		Long timestamp = DateUtils.getTimeInSeconds();
		Long delay = timestamp - sessionEndDate;
		
		Boolean appWasUpdated = ApplicationState.instance().getVersions().getAppWasUpdated();
		// appUpdateTracked is set in the branches below, so the since-update count is reset at
		// most once per process.
		if (appWasUpdated && !appUpdateTracked) {
			numberOfSessionsSinceLastUpdate = 0;
		}
		
		// A zero start date means no session was ever recorded.
		if (sessionStartDate == 0L) {
			logger.debug("onActivate - no previous session found");
			appUpdateTracked = true;
			createNewSession(timestamp);
		} else if (delay > (SESSION_DURATION * 60)) {
			logger.debug("onActivate - previous session expired");
			appUpdateTracked = true;
			createNewSession(timestamp);
		} else if (delay <= (SESSION_DURATION * 60) && appWasUpdated && !appUpdateTracked) {
			logger.debug("onActivate - session invalidated - app was updated");
			appUpdateTracked = true;
			createNewSession(timestamp);
		} else {
			logger.debug("onActivate - session renewed");
			// A renewal only moves the end date. The session count and history are unchanged.
			sessionEndDate = timestamp;
		}
		
		// Lets ApplicationState persist the changed values.
		EventDispatcher.getInstance().postEvent("TrackerEvent_ValuesUpdated", this);
	}
	
	/**
	 * Method performed during the deactivation of the app. <br>
	 * Set the sessionEndDate private attribute to the current timestamp
	 */
	private void onDeactivate () {
		sessionEndDate = DateUtils.getTimeInSeconds();
		
		EventDispatcher.getInstance().postEvent("TrackerEvent_ValuesUpdated", this);
	}
	
	/**
	 * Create a new session with the values passed as attributes
	 * @param timestamp creation time of session
	 */
	private void createNewSession (Long timestamp) {
		// On the very first session start and end are both 0, so a duration of 0 goes into the
		// history.
		previousSessionDuration = sessionEndDate - sessionStartDate;
		previousSessionStartDate = sessionStartDate;
		previousSessionEndDate = sessionEndDate;
		sessionStartDate = sessionEndDate = timestamp;
		
		sessionDurationHistory.add(previousSessionDuration);
		
		// With no previous end date, the interval keeps its old value.
		if (previousSessionEndDate != 0) {
			timeIntervalBetweenCurrentAndPreviousSession = sessionStartDate - previousSessionEndDate;
		}
		Long sessionDurationSum = 0L;
		for (Long sessionDuration : sessionDurationHistory) {
			sessionDurationSum += sessionDuration;
		}
		// The average includes every history entry, zeros too. For example, [0, 120, 300] gives
		// 420 / 3 = 140.
		averageSessionDuration = (sessionDurationHistory.size() > 0) ? sessionDurationSum / sessionDurationHistory.size() : sessionDurationSum;
		numberOfSessions++;
		numberOfSessionsSinceLastUpdate++;
	}

	/**
	 * Method that returns the duration of the session
	 * @return duration
	 */
	private Long sessionDuration () {			
		// Side effect: calling this also moves sessionEndDate to now.
		sessionEndDate = DateUtils.getTimeInSeconds();
		return sessionEndDate - sessionStartDate;
	}
}
