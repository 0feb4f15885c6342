/*
 * Supplies string key/value attributes to the app, typed by the getters. The constructor registers
 * for the loader's success and failure events. It loads at once, or for Unity apps it first waits
 * for UnityAppReady. On success the map is saved to a file. On failure it falls back to the saved
 * file, then the bundled default, and then an empty map. Both paths post RemoteAttributesAvailable
 * and set the static loaded flag. Getters uppercase the key and return null until the map exists.
 */
package com.lormeren.appengine.configuration;

import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.utils.FileManager;

import java.util.HashMap;
import java.util.Map;

public class RemoteAttributes implements IEventObserver
{
	/**
	 * Static, so shared by every instance; set once attributes are available and never reset in
	 * this class.
	 */
	static boolean isRemoteAttributesLoaded = false;
	private boolean configurationAvailable = false;
	private RemoteAttributesLoader loader;
	/**
	 * Stays null until a handler fills it; the getters treat null as not yet loaded.
	 */
	private Map<String, String> keyValuePairs = null;
	private Logger logger = Logger.getLogger("AppEngine", this.getClass().getName());

	
	public RemoteAttributes()
	{
		loader = new RemoteAttributesLoader();

		EventDispatcher.getInstance().addObserver("RemoteAttributesEvent_LoadSuccess", this);
		EventDispatcher.getInstance().addObserver("RemoteAttributesEvent_LoadFailure", this);
		if(ApplicationInfo.getInstance().isUnityApp() )
		{
			EventDispatcher.getInstance().addObserver("AppEngineInternalEvent_UnityAppReady", this);
		}
		else
		{
			// Apps that are not Unity apps start the request at once; Unity apps wait for the
			// ready event handled in notifyEvent.
			loader.load();
		}
	}
	
	private void onLoadSuccess ()
	{
		// Takes the loader's map as-is and saves it as the file later read on failure.
		keyValuePairs = loader.getKeyValuePairs();
		logger.debug("[CONFIG] App attributes file loaded from remote successfully");
		
		// Ao carregar com sucesso, salvar como configuração default
		FileManager.saveAppAttributesFile(keyValuePairs);
		
		onAttributesAvailable();
	}
	
	private void onLoadFailure ()
	{
		logger.debug("[CONFIG] Failed to load remote app attributes file; using LAST valid configuration SAVED");
		
		// Se carregar com falha, tentar carregar a lista de atributos antiga
		keyValuePairs = FileManager.readAppAttributesFile();
		
		// Se não encontrar nem a antiga, carregar a configuração default de bundle
		if (keyValuePairs == null)
		{
			logger.debug("[CONFIG] Previously used app attributes file not found, reading DEFAULT configuration file");
			keyValuePairs = FileManager.readDefaultAppAttributesFile();
		}
		
		// Se não encontrar nem a configuração default de bundle
		if (keyValuePairs == null)
		{
			logger.debug("[CONFIG] Default app attributes file doesn't exists. No attribute will be available to the application.");
			// An empty map marks loading as done, so getters return null per key instead of
			// logging the not-loaded error.
			keyValuePairs = new HashMap<String, String>();
		}

		onAttributesAvailable();
	}
	
	private void onAttributesAvailable ()
	{
		logger.verbose("[CONFIG] Application attributes: " + toString());
		// The success and failure observers are removed before the availability event is posted;
		// the static flag is set only after it.
		EventDispatcher.getInstance().removeObserver("RemoteAttributesEvent_LoadSuccess", this);
		EventDispatcher.getInstance().removeObserver("RemoteAttributesEvent_LoadFailure", this);
		EventDispatcher.getInstance().postEvent("AppEngineEvent_RemoteAttributesAvailable", this);
		isRemoteAttributesLoaded = true;
	}
	
	public String getStringValue (String key)
	{
		if (keyValuePairs == null)
		{
			logger.error("Trying to obtain a value before the attributes finished loading! The application must listen to the event AppEngineEvent.RemoteAttributesAvailable before trying to obtain a value.");
			return null;
		}
		
		// The key must be non-null and is uppercased, so "volume" looks up "VOLUME"; only keys
		// stored in uppercase can match.
		return keyValuePairs.get(key.toUpperCase());
	}
	
	public Integer getIntValue (String key)
	{
		if (keyValuePairs == null)
		{
			logger.error("Trying to obtain a value before the attributes finished loading! The application must listen to the event AppEngineEvent.RemoteAttributesAvailable before trying to obtain a value.");
			return null;
		}
		
		String value = keyValuePairs.get(key.toUpperCase());
		
		try
		{
			// A missing key and a non-integer both return null: "12" gives 12, while "1.5" or null
			// throws and is caught.
			return Integer.parseInt(value);
		}
		catch (Exception e)
		{
			logger.verbose("Property '" + key + "' is not an integer - raw value: '" + value + "'");
		}
		
		return null;
	}
	
	public Long getLongValue (String key)
	{
		if (keyValuePairs == null)
		{
			logger.error("Trying to obtain a value before the attributes finished loading! The application must listen to the event AppEngineEvent.RemoteAttributesAvailable before trying to obtain a value.");
			return null;
		}
		
		String value = keyValuePairs.get(key.toUpperCase());
		
		try
		{
			return Long.parseLong(value);
		}
		catch (Exception e)
		{
			logger.verbose("Property '" + key + "' is not a long - raw value: '" + value + "'");
		}
		
		return null;
	}
	
	public Float getFloatValue (String key)
	{
		if (keyValuePairs == null)
		{
			logger.error("Trying to obtain a value before the attributes finished loading! The application must listen to the event AppEngineEvent.RemoteAttributesAvailable before trying to obtain a value.");
			return null;
		}
		
		String value = keyValuePairs.get(key.toUpperCase());
		
		try
		{
			// Float.parseFloat(null) throws NullPointerException, which this catch also handles,
			// so a missing key returns null.
			return Float.parseFloat(value);
		}
		catch (Exception e)
		{
			logger.verbose("Property '" + key + "' is not a float - raw value: '" + value + "'");
		}
		
		return null;
	}
	
	public Double getDoubleValue (String key)
	{
		if (keyValuePairs == null)
		{
			logger.error("Trying to obtain a value before the attributes finished loading! The application must listen to the event AppEngineEvent.RemoteAttributesAvailable before trying to obtain a value.");
			return null;
		}
		
		String value = keyValuePairs.get(key.toUpperCase());
		
		try
		{
			return Double.parseDouble(value);
		}
		catch (Exception e)
		{
			logger.verbose("Property '" + key + "' is not a double - raw value: '" + value + "'");
		}
		
		return null;
	}
	
	public Boolean getBooleanValue (String key)
	{
		if (keyValuePairs == null)
		{
			logger.error("Trying to obtain a value before the attributes finished loading! The application must listen to the event AppEngineEvent.RemoteAttributesAvailable before trying to obtain a value.");
			return null;
		}
		
		String value = keyValuePairs.get(key.toUpperCase());
		if (value == null)
		{
			return null;
		}
		
		// "1", "yes" and "true" in any case give true; any other stored value, such as "0" or
		// "on", gives false, and only a missing key gives null.
		return "1".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
	}

	// Listener de eventos do appengine
	@Override
	public void notifyEvent(Event event)
	{
		// Handles the two loader outcomes and the Unity ready signal, matching on the event type
		// string.
		if ("RemoteAttributesEvent_LoadSuccess".equals(event.getType()))
		{
			onLoadSuccess();
		}
		else if ("RemoteAttributesEvent_LoadFailure".equals(event.getType()))
		{
			onLoadFailure();
		}
		else if("AppEngineInternalEvent_UnityAppReady".equals(event.getType()))
		{
			// Stops observing first so that the ready signal triggers only one load.
			EventDispatcher.getInstance().removeObserver("AppEngineInternalEvent_UnityAppReady", this);
			loader.load();
		}
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(this.getClass().getCanonicalName());
		builder.append("@");
		builder.append(this.hashCode());

		// Without a map the output ends as " {}"; with one, each pair is printed on its own
		// tab-indented line.
		if (keyValuePairs== null)
		{
			builder.append(" {");
		}
		else
		{
			builder.append("\n");
			builder.append("{");
			
			for (String key : keyValuePairs.keySet())
			{
		        builder.append("\tkey: ");
		        builder.append(key);
		        builder.append(" => ");
		        builder.append(keyValuePairs.get(key));
		        builder.append("\n");
		    }
		}
	    
		builder.append("}");
	    
		return builder.toString();
	}
	
	// Reenvia o evento de atributos disponíveis ou carrega os atributos
	public void checkRemoteAttributesLoaded ()
	{
		// Se já estiver pronto manda o evento de novo
		if (isRemoteAttributesLoaded)
		{
			// Lets a listener that subscribed after loading get the availability event.
			EventDispatcher.getInstance().postEvent("AppEngineEvent_RemoteAttributesAvailable", this);
		}
		else // Senão carrega
		{
			// The success and failure observers are still registered at this point, because
			// onAttributesAvailable has not run.
			loader.load();
		}
	}
}
