/*
 * Starts the process by building the app's plugin list and handing it, wrapped in a
 * RegisteredPlugins, to the AppEngine singleton for setup.
 */
package com.lormeren.example;

import com.lormeren.analyticsbroker.AnalyticsBrokerPlugin;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.AppEngineApplication;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.plugins.RegisteredPlugins;
import com.lormeren.smartads.SmartAdsPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * The host app's Application: AppEngineApplication creates the AppEngine, then the app registers
 * its plugins.
 */
public class ExampleApplication extends AppEngineApplication {
    @Override
    public void onCreate() {
        // Runs first so that the AppEngine exists before AppEngine.instance() is called below.
        super.onCreate();
        List<IPlugin> plugins = new ArrayList<IPlugin>();
        plugins.add(new AnalyticsBrokerPlugin());
        plugins.add(new SmartAdsPlugin());
        // The list is passed as built; AnalyticsBrokerPlugin sits ahead of SmartAdsPlugin in it.
        RegisteredPlugins registeredPlugins = new RegisteredPlugins();
        registeredPlugins.setRegisteredPlugins(plugins);
        AppEngine.instance().setupWithPlugins(registeredPlugins);
    }
}
