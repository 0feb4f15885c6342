/*
 * Builds the plugin configuration map in two stages. The constructor fills lastValidConfiguration
 * from the saved configuration file, or from the bundled default, and then starts an
 * AppConfigurationLoader. The loader reports its outcome through dispatcher events, which arrive
 * at onLoadSuccess or onLoadFailure. Either handler sets pluginConfigurations and calls
 * configLoaded, which posts AppConfigurationAvailable. configForPlugin then picks one of the two
 * maps from the completion flag and the on-board flags.
 */
package com.lormeren.appengine.configuration;

import com.lormeren.appengine.configuration.builders.PluginConfigurationBuilder;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.plugins.PluginConfiguration;
import com.lormeren.appengine.utils.FileManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfiguration
{
	/**
	 * Set when no saved configuration exists or the app loads only on-board; while true,
	 * configForPlugin reads lastValidConfiguration even after the remote load.
	 */
	boolean forceOnboardVersion = false;
	
	// Events listeners
	private IEventObserver appConfigurationLoadSuccess = new IEventObserver() {
		@Override
		public void notifyEvent(Event event) { onLoadSuccess(); }
	};
	/**
	 * Both observers are kept in fields so that each handler can pass these same instances to
	 * removeObserver.
	 */
	private IEventObserver appConfigurationLoadFailure = new IEventObserver() {
		@Override
		public void notifyEvent(Event event) { onLoadFailure(); }
	};

	private final Logger logger = Logger.getLogger("AppEngine", this.getClass().getName());
	
	private Map<String, PluginConfiguration> pluginConfigurations;
	private Map<String, PluginConfiguration> lastValidConfiguration;
	/**
	 * Set only by configLoaded, after either handler has chosen pluginConfigurations.
	 */
	boolean remoteConfigurationLoadComplete;
	private JSONArray counterDefinitions;
	private String application;
	private String gameName;
	private AppConfigurationLoader loader;
	
	public AppConfiguration()
	{
		// Register to configuration complete events
		EventDispatcher.getInstance().addObserver("AppEngineInternalEvent_AppConfigurationLoadSuccess", appConfigurationLoadSuccess);
		EventDispatcher.getInstance().addObserver("AppEngineInternalEvent_AppConfigurationLoadFailure", appConfigurationLoadFailure);
		
		pluginConfigurations = new HashMap<String, PluginConfiguration>();
		lastValidConfiguration = new HashMap<String, PluginConfiguration>();
		remoteConfigurationLoadComplete = false;
		counterDefinitions = new JSONArray();
		application = ApplicationInfo.getInstance().getAppIdentifier();
		gameName = ApplicationInfo.getInstance().getGameName();
		
		JSONObject configJson = FileManager.readConfigurationFile();
		
		// A saved file is skipped when the app loads only on-board, so the bundled default is read
		// in that case too.
		if (configJson == null || ApplicationInfo.getInstance().isLoadOnlyOnBoard())
		{
			forceOnboardVersion = true;
			logger.debug("[CONFIG] Previously used configuration not found, reading DEFAULT configuration file: " + FileManager.APPLICATION_DEFAULT_CONFIGURATION_FILENAME);
			configJson = FileManager.readDefaultConfigurationFile();
		}
		else
		{
			logger.debug("[CONFIG] Using AppEngine LAST valid configuration SAVED");
		}
		
		if (configJson != null)
		{
			try
			{
				logger.debug("[CONFIG] Printing AppEngine configuration initial configuration loaded:\n" + configJson.toString(3));
			}
			catch (JSONException e)
			{
				logger.debug("[CONFIG] Could not print AppEngine configuration in use.", e);
			}

			try
			{
				// optJSONArray yields null when "counters" is absent, replacing the empty array
				// set above.
				counterDefinitions = configJson.optJSONArray("counters");
				// A missing "plugins" key throws and is caught below; any plugins parsed before an
				// error stay in lastValidConfiguration.
				JSONArray jsonArray = configJson.getJSONArray("plugins");
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject configurationJSON = jsonArray.getJSONObject(i);
					PluginConfiguration pluginConfiguration = PluginConfigurationBuilder.fromJSON(configurationJSON);
					// If two entries share an identifier, the later one replaces the earlier.
					lastValidConfiguration.put(pluginConfiguration.getIdentifier(), pluginConfiguration);
				}
			}
			catch (JSONException e)
			{
				logger.error(e, "Error loading configuration - invalid JSON - %s", e.getMessage());
			}
		}
		else
		{
			// Reached only when the saved file and the bundled default both fail to give JSON.
			throw new RuntimeException("[CONFIG] AppEngine default configuration file not found");
		}
		
		ApplicationInfo.getInstance().saveLastVersionConfigurated();
		
		// The observers were registered at the top of the constructor, before load() starts, so
		// its success or failure event can be handled.
		loader = new AppConfigurationLoader();
		loader.load();
	}
	
	private void onLoadSuccess()
	{
		// Both observers are removed on either outcome, so a later load event is not handled by
		// this instance.
		EventDispatcher.getInstance().removeObserver("AppEngineInternalEvent_AppConfigurationLoadSuccess", appConfigurationLoadSuccess);
		EventDispatcher.getInstance().removeObserver("AppEngineInternalEvent_AppConfigurationLoadFailure", appConfigurationLoadFailure);
		
		logger.info("Configuration loaded successfully");

		try
		{
			// If parsing fails partway, the last valid configuration is used instead and the file
			// is not saved; configLoaded still runs.
			counterDefinitions = loader.getLoadedConfiguration().optJSONArray("counters");
			JSONArray jsonArray = loader.getLoadedConfiguration().getJSONArray("plugins");
			for(int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject configurationJSON = jsonArray.getJSONObject(i);
				PluginConfiguration pluginConfiguration = PluginConfigurationBuilder.fromJSON(configurationJSON);
				pluginConfigurations.put(pluginConfiguration.getIdentifier(), pluginConfiguration);
			}
			
			// Salvar o json baixado do servidor remoto como suas configurações default
			FileManager.saveConfigurationFile(loader.getLoadedConfiguration());
		}
		catch (JSONException e)
		{
			logger.error(e, "%s", e.getMessage());
			// pluginConfigurations now points to the same map object as lastValidConfiguration, so
			// entries parsed into the old map before the error are dropped.
			pluginConfigurations = lastValidConfiguration;
		}
		
		configLoaded();
	}
	
	private void onLoadFailure()
	{
		EventDispatcher.getInstance().removeObserver("AppEngineInternalEvent_AppConfigurationLoadSuccess", appConfigurationLoadSuccess);
		EventDispatcher.getInstance().removeObserver("AppEngineInternalEvent_AppConfigurationLoadFailure", appConfigurationLoadFailure);

		logger.info("[CONFIG] Loading configuration file failed; using last valid configuration");

		// Aliases the last valid map; entries that configForPlugin adds later show up in both
		// fields.
		pluginConfigurations = lastValidConfiguration;
		configLoaded();
	}
	
	private void configLoaded()
	{
		// Set before posting, so observers of the event that call configForPlugin get
		// pluginConfigurations.
		remoteConfigurationLoadComplete = true;
		EventDispatcher.getInstance().postEvent("AppEngineInternalEvent_AppConfigurationAvailable", this);
	}
	
	@Deprecated
	public String getApplication()
	{
		return application;
	}
	
	@Deprecated
	public String getGameName()
	{
		return gameName;
	}

	public JSONArray getCounterDefinitions()
	{
		return counterDefinitions;
	}
	
	/**
	 * Never returns null. An unknown identifier gets a fresh PluginConfiguration with that
	 * identifier, kept in the map it was looked up in. Before the remote load completes, the last
	 * valid map is used.
	 */
	public PluginConfiguration configForPlugin (String pluginIdentifier, boolean forceLastValid)
	{
		PluginConfiguration pluginConfig = null;
		Map<String, PluginConfiguration> configurations;
		// The remote map is used only when the load has completed, forceOnboardVersion is false
		// and the caller does not pass forceLastValid; any one of these failing selects
		// lastValidConfiguration.
		if(remoteConfigurationLoadComplete && forceOnboardVersion == false && !forceLastValid)
		{
			configurations = pluginConfigurations;
		}
		else
		{
			configurations = lastValidConfiguration;
		}
		pluginConfig = configurations.get(pluginIdentifier);
		
		if (pluginConfig == null)
		{
			pluginConfig = new PluginConfiguration(pluginIdentifier);
			// Stored in the chosen map, so later lookups of the same identifier return this
			// instance.
			configurations.put(pluginIdentifier, pluginConfig);
		}
		return pluginConfig;
	}
}
