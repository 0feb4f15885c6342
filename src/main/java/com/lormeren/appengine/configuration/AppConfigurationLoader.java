/*
 * Requests the engine configuration for this app identifier and version from the environment's
 * configuration host. It checks the response envelope and keeps the configuration object found
 * inside it. The result is reported only by posting a success or a failure event through the
 * EventDispatcher. AppConfiguration reads getLoadedConfiguration after the success event.
 */
package com.lormeren.appengine.configuration;

import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.http.HttpMethod;
import com.lormeren.appengine.http.IRequestCallback;
import com.lormeren.appengine.http.Request;
import com.lormeren.appengine.http.Response;
import com.lormeren.appengine.http.UrlLoader;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.log.Logger;

import org.json.JSONObject;

public class AppConfigurationLoader
{
	/**
	 * The two %s are filled in order with the app identifier and the app version.
	 */
	private static final String CONFIGURATION_URL = "/client-service/mobile/config/APP_ENGINE/v1/%s?version=%s";

	private static final int CONNECT_TIMEOUT = 12000;
	private static final int READ_TIMEOUT = 12000;
	
	private Logger logger = Logger.getLogger("AppEngine", this.getClass().getName());
	private JSONObject loadedConfiguration;
	
	public JSONObject getLoadedConfiguration() { return loadedConfiguration; }
	
	/**
	 * Package-private, so only code in this package builds loaders.
	 */
	AppConfigurationLoader ()
	{

	}
	
	void load ()
	{
		String urlStr = String.format(
			EnvironmentManager.remoteConfigurationHost() + CONFIGURATION_URL,
			ApplicationInfo.getInstance().getAppIdentifier(),
			ApplicationInfo.getInstance().getAppVersion());
		
		Request request = new Request(HttpMethod.GET, urlStr);
		request.setConnectTimeout(CONNECT_TIMEOUT);
		request.setReadTimeout(READ_TIMEOUT);
		
		UrlLoader loader = new UrlLoader(request);
		loader.execute(new IRequestCallback()
		{
			@Override
			public void onResponse(Response response)
			{
				int httpStatus = response.getHttpStatus();
				
				if (httpStatus == 200)
				{
					String data = response.getBody();
			
					try
					{
						// The body must be a JSON object whose callStatus.status is
						// SUCCESS_WITH_CONTENT; anything else goes to onLoadError.
						JSONObject responseJSON = new JSONObject(data);
						JSONObject callStatus = responseJSON.optJSONObject("callStatus");
						if (callStatus == null)
						{
							logger.error("Unexpected JSON format");
							onLoadError();
							return;
						}

						String status = callStatus.optString("status");
						if (status.equals("SUCCESS_WITH_CONTENT") == false)
						{
							logger.error("Received a response from the server with an invalid AppEngine configuration JSON");
							onLoadError();
							return;
						}
						
						// "data" holds the configuration as a JSON string that is parsed a second
						// time; if the key is absent, optString returns an empty string, parsing
						// throws, and the catch reports failure.
						String content = responseJSON.optString("data");
						loadedConfiguration = new JSONObject(content);
						
						// Here this is the anonymous callback, not the loader.
						EventDispatcher.getInstance().postEvent("AppEngineInternalEvent_AppConfigurationLoadSuccess", this);
					}
					catch (Exception e)
					{
						logger.debug("[CONFIG] Error interpreting loaded data as JSON content");
						logger.debug("[CONFIG] Received data as string: %s", data);
						onLoadError();
					}
				}
				else
				{
					logger.error("[CONFIG] Error requesting AppEngineConfigurations url. HttpStatus: " + httpStatus);
					onLoadError();
				}
			}
		});
	}
	
	private void onLoadError()
	{
		// Cleared so that a result from an earlier load cannot be read after a failure.
		loadedConfiguration = null;
		EventDispatcher.getInstance().postEvent("AppEngineInternalEvent_AppConfigurationLoadFailure", this);
	}
}
