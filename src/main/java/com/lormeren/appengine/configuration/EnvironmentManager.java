/*
 * Chooses the base URLs of the two remote services from the "environment" value in the environment
 * configuration file. That file is read again on each currentEnvironment call. A development host
 * lookup calls it once, and any other lookup calls it twice.
 */
package com.lormeren.appengine.configuration;

import com.lormeren.appengine.utils.FileManager;

import org.json.JSONObject;

public class EnvironmentManager
{
	public enum Environment
	{
		EnvironmentDevelopment,
		EnvironmentProduction
	}

	public static String remoteAttributesHost ()
	{
		if (currentEnvironment() == Environment.EnvironmentDevelopment)
		{
			return "https://services-test.example";
		}
		else if (currentEnvironment() == Environment.EnvironmentProduction)
		{
			return "https://config-service.example";
		}
		return "https://config-service.example";
	}
	
	public static String remoteConfigurationHost ()
	{
		if (currentEnvironment() == Environment.EnvironmentDevelopment)
		{
			return "https://services-test.example";
		}
		else if (currentEnvironment() == Environment.EnvironmentProduction)
		{
			return "https://app-engine-api.example";
		}
		return "https://app-engine-api.example";
	}
	
	public static Environment currentEnvironment ()
	{
		JSONObject configs = environmentConfigs();
		// A missing key or any value other than DEV or PROD falls through to production below.
		String environment = configs.optString("environment");
		if (environment.equals("DEV"))
		{
			return Environment.EnvironmentDevelopment;
		}
		else if (environment.equals("PROD"))
		{
			return Environment.EnvironmentProduction;
		}
		return Environment.EnvironmentProduction;
	}
	
	private static JSONObject environmentConfigs()
	{
		// The file is read afresh each time, so every host lookup reads it once or twice.
		JSONObject environmentConfiguration = FileManager.readEnvironmentConfigurationFile();
		if (environmentConfiguration == null)
		{
			// A missing file or an empty JSON object throws RuntimeException, which reaches every
			// caller of the host methods.
			throw new RuntimeException("AppEngine environment configuration file not found.");
		}
		else if (environmentConfiguration.length() == 0)
		{
			throw new RuntimeException("AppEngine environment configuration file is not in the correct format.");
		}
		
		return environmentConfiguration;
	}
}
