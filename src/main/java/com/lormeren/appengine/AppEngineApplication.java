package com.lormeren.appengine;

import android.support.multidex.MultiDexApplication;

/**
 * Application base class that creates the AppEngine and registers it for the activity lifecycle callbacks.
 * If you want to use this as your application base class, be sure to add it to your AndroidManifest.xml file.
 * You can do it as in this example:
 * <application
 * android:name="com.lormeren.appengine.AppEngineApplication" >
 */
public class AppEngineApplication extends MultiDexApplication
{
    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before instance(), which throws if AppEngine has not been created.
        AppEngine.create(this);
        this.registerActivityLifecycleCallbacks(AppEngine.instance());
    }
}
