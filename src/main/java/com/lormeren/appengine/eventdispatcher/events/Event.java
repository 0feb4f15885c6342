/*
 * Carries one dispatched event: its type string, an optional attribute map and the object that
 * posted it. Nested holder classes collect the known type strings as constants. The dispatcher
 * creates one instance per post and hands that same instance to every observer registered for the
 * type, so observers compare getType() against these constants. getJsonAttributes turns the map
 * back into a JSON string.
 */
package com.lormeren.appengine.eventdispatcher.events;

import java.util.Map;

import org.json.JSONObject;

public class Event {
	private String type;
	/**
	 * Null when the event was posted without attributes or when its JSON attributes failed to
	 * parse.
	 */
	private Map<String, Object> attributes;
	/**
	 * Whatever object was passed to postEvent; the dispatcher never inspects it.
	 */
	private Object dispatchingObject;
	
	public Event(String type, Map<String, Object> attributes, Object dispatchingObject) {
		this.type = type;
		this.attributes = attributes;
		this.dispatchingObject = dispatchingObject;
	}

	public String getType() {
	    return type;
	}
	    	
	/**
	 * Returns the stored map itself, so a change made by one observer is visible to later
	 * observers of the same post.
	 */
	public Map<String, Object> getAttributes() {
	    return attributes;
	}
	
	public Object getDispatchingObject() {
	    return dispatchingObject;
	}

    /**
     * Returns null rather than an empty JSON object when there are no attributes, so callers must
     * check for null. Otherwise the map is wrapped in a JSONObject and serialised.
     */
    public String getJsonAttributes() {
        if (this.attributes != null) {
            return new JSONObject(this.attributes).toString();
        }

        return null;
    }

	/**
	 * Each value is its holder class name, an underscore and the constant name. For example,
	 * AppEngineEvent.AppShallPause is "AppEngineEvent_AppShallPause". Types are plain strings, so
	 * the dispatcher also accepts types not listed here.
	 */
	public static class AppEngineEvent {
		public static final String InitializationComplete		= "AppEngineEvent_InitializationComplete";
		public static final String RemoteAttributesAvailable 	= "AppEngineEvent_RemoteAttributesAvailable";
		
		public static final String AppShallPause 				= "AppEngineEvent_AppShallPause";
		public static final String AppShallResume 				= "AppEngineEvent_AppShallResume";
	}
	
	/**
	 * The dispatcher treats these exactly like the other holders; the grouping affects only the
	 * string prefix.
	 */
	public static class AppEngineInternalEvent {
		public static final String AppConfigurationLoadSuccess	= "AppEngineInternalEvent_AppConfigurationLoadSuccess";
		public static final String AppConfigurationLoadFailure	= "AppEngineInternalEvent_AppConfigurationLoadFailure";
		public static final String AppConfigurationAvailable	= "AppEngineInternalEvent_AppConfigurationAvailable";
		public static final String UnityAppReady 				= "AppEngineInternalEvent_UnityAppReady";
	}
	
	public static class AppLifecycleEvent {
		public static final String ApplicationLaunched 			= "AppLifecycleEvent_ApplicationLaunched";
		public static final String ApplicationDidEnterBackground = "AppLifecycleEvent_ApplicationDidEnterBackground";
		public static final String ApplicationDidBecomeActive 	= "AppLifecycleEvent_ApplicationDidBecomeActive";
	}
	
	public static class TrackerEvent {
		public static final String ApplicationUpdated 			= "TrackerEvent_ApplicationUpdated";
		public static final String ValuesUpdated 				= "TrackerEvent_ValuesUpdated";
	}

	public static class StateEvent {
		public static final String StateChanged				    = "StateEvent_StateChanged";
	}

	public static class AdvertisingEvent {
		public static final String Impression					= "AdvertisingEvent_Impression";
		public static final String Click						= "AdvertisingEvent_Click";
	}
	
	public static class RemoteAttributesEvent {		
		public static final String LoadSuccess				= "RemoteAttributesEvent_LoadSuccess";
		public static final String LoadFailure				= "RemoteAttributesEvent_LoadFailure";
	}
		
	public static class LoggerEvent {
		public static final String MessageWasLogged			= "LoggerEvent_MessageWasLogged";
	}

    public static class PurchaseEvent {
        public static final String ValidationResult         = "PurchaseEvent_ValidationResult";
    }

	/**
	 * Registration is per exact string with no wildcard or category matching, so listening to
	 * several banner types needs one addObserver call for each.
	 */
	public static class BannerEvent {
		public static final String AdsReady 				= "BannerEvent_AdsReady";
		public static final String AdsResult 				= "BannerEvent_AdsResult";

		public static final String OnReceiveAd 				= "BannerEvent_OnReceiveAd";
		public static final String OnFailedToReceiveAd 		= "BannerEvent_OnFailedToReceiveAd";
		public static final String OnPresentScreen 			= "BannerEvent_OnPresentScreen";
		public static final String OnDismissScreen 			= "BannerEvent_OnDismissScreen";
		public static final String OnLeaveApplication 		= "BannerEvent_OnLeaveApplication";

		public static final String OnNoFill					= "BannerEvent_OnNoFill";
		public static final String OnReadyToPresent			= "BannerEvent_OnReadyToPresent";
		public static final String OnBannerMetrics			= "BannerEvent_OnBannerMetrics";

		public static final String FullscreenAdNotReadyToShow = "BannerEvent_FullscreenAdNotReadyToShow";

		public static final String AdsRemoved 				= "BannerEvent_AdsRemoved";
		public static final String AdsRestored 				= "BannerEvent_AdsRestored";

		public static final String AdsRemoveCanceled 		= "BannerEvent_AdsRemoveCanceled";
		public static final String AdsNotRemoved 			= "BannerEvent_AdsNotRemoved";
		public static final String AdsNotRestored 			= "BannerEvent_AdsNotRestored";
	}
}
