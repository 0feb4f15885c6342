/*
 * Requests remote attributes for this app identifier and version. From a SUCCESS_WITH_CONTENT
 * envelope it builds a map out of the "data" array of key/value objects. It reports the outcome by
 * posting RemoteAttributesEvent_LoadSuccess or RemoteAttributesEvent_LoadFailure. RemoteAttributes
 * reads getKeyValuePairs after the success event.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class RemoteAttributesLoader
{
	// Remote configuration url endpoint
	private static final String REMOTE_CONFIG_URL = "/client-service/mobile/config/REMOTE_CONFIG/v1/%s?version=%s";
	
	private static final int CONNECT_TIMEOUT = 12000;
	private static final int READ_TIMEOUT = 12000;
	
	private Logger logger = Logger.getLogger("AppEngine", this.getClass().getName());
	/**
	 * Null until a SUCCESS_WITH_CONTENT response is parsed; onLoadError does not clear it.
	 */
	private Map<String, String> keyValuePairs = null;
	
	RemoteAttributesLoader()
	{
		
	}

	void load ()
	{
		String urlStr = String.format(
				EnvironmentManager.remoteAttributesHost() + REMOTE_CONFIG_URL,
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
						JSONObject responseJSON = new JSONObject(data);
						
						// Tratar o erro com output na tag callStatus
						JSONObject callStatus = responseJSON.optJSONObject("callStatus");
						if(callStatus == null)
						{
							logger.error("Received JSON has an unknown format!");
							onLoadError();
							return;
						}
						
						// getString throws if "status" is absent, and the catch turns that into a
						// failure event.
						String status = callStatus.getString("status");
						if("SUCCESS_WITH_CONTENT".equals(status))
						{
							JSONArray content = responseJSON.getJSONArray("data");
							// Capacity is the element count plus one; for example, three pairs
							// give an initial capacity of four.
							keyValuePairs = new HashMap<String, String>(content.length() + 1);
							for (int i = 0; i < content.length(); i++)
							{
								JSONObject pair = content.getJSONObject(i);
								// Every element needs string "key" and "value" fields; a missing
								// one throws and the whole load reports failure.
								String key = pair.getString("key");
								String value = pair.getString("value");
								// Keys are stored as received, not uppercased; a repeated key
								// keeps the value that appears last.
								keyValuePairs.put(key, value);
							}
							
							// Here this is the anonymous callback; listeners read the map through
							// getKeyValuePairs.
							EventDispatcher.getInstance().postEvent("RemoteAttributesEvent_LoadSuccess", this);
						}
						else if ("SUCCESS_WITHOUT_CONTENT".equals(status))
						{
							// An empty result counts as a failure, so RemoteAttributes falls back
							// to its saved or default attributes.
							logger.warn("Received JSON with empty content!");
							onLoadError();
						}
						else
						{
							logger.warn("Received a response with an ERROR status");
							onLoadError();
						}
					}
					catch (Exception e)
					{
						logger.error(e, "Error interpreting loaded data as JSON content");
						logger.error("Received data as string: %s", data);
						onLoadError();
					}
				}
				else
				{
					logger.error("Error requesting RemoteAttributes url. HttpStatus: " + response.getHttpStatus());
					onLoadError();
				}
			}
		});

	}

	Map<String, String> getKeyValuePairs()
	{
		return keyValuePairs;
	}

	private void onLoadError()
	{
		EventDispatcher.getInstance().postEvent("RemoteAttributesEvent_LoadFailure", this);
	}
}
