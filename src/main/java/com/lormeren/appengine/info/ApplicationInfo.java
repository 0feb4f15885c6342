/*
 * Gathers app and device facts once, in a lazily created singleton whose constructor reads the
 * debuggable flag, the default locale's country, the package version and the manifest meta-data of
 * the application that AppEngine holds. Callers then read these through getters, while the plugin
 * map and the application key are set later by other code. The version name also drives an update
 * check: isLoadOnlyOnBoard compares it with the value that saveLastVersionConfigurated stored in
 * default shared preferences under a key built from the app identifier.
 */
package com.lormeren.appengine.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.log.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ApplicationInfo {
    private static ApplicationInfo instance = null;
    private byte[] appKey;

    /**
     * Creates the instance on the first call, so AppEngine must already hold its application by
     * then; later calls return the same object, and its values are never read again.
     */
    public static ApplicationInfo getInstance() {
        if (instance == null) {
            instance = new ApplicationInfo();
        }
        return instance;
    }

    private String appIdentifier;
    private String appVersion;
    private int appVersionCode;
    private String gameName;
    private String countryCode;
    private boolean debuggable;
    private boolean isUnityApp;
    private BuildType buildType;
    private Map<String, String> registeredPlugins = new HashMap<>();

    private final Logger logger = Logger.getLogger("AppEngine",
            this.getClass().getName());

    private ApplicationInfo() {
        final Context application = AppEngine.instance().getApplication();

        // FLAG_DEBUGGABLE is one bit of the flags mask, and any nonzero result of the AND means
        // the manifest marks the app debuggable, which also selects DEBUG as the build type.
        debuggable = (0 != (application.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE));
        buildType = debuggable ? BuildType.DEBUG : BuildType.RELEASE;
        countryCode = Locale.getDefault().getCountry();

        try {
            final PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            appVersion = packageInfo.versionName;
            appVersionCode = packageInfo.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            logger.error("Error obtaining application version string and " +
                "version code. This can lead to unexpected behaviors.");
            // On this path the fallback gives appVersion a non-null value, so isLoadOnlyOnBoard
            // still compares it with the stored version.
            appVersion = "0.0.0";
            appVersionCode = 0;
        }

        try {
            final android.content.pm.ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, and the
            // NullPointerException that follows lands in the catch below, which leaves both
            // strings null and isUnityApp false; a missing key alone throws nothing, because
            // getString returns null and getBoolean returns false.
            final Bundle bundle = info.metaData;
            appIdentifier = bundle.getString("appengine_app_identifier");
            gameName = bundle.getString("appengine_game_name");
            isUnityApp = bundle.getBoolean("appengine_unity");
        } catch(final Exception e) {
            appIdentifier = null;
            gameName = null;
            logger.error("App identifier and Game name metadata not found in AndroidManifest");
        }
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public String getGameName() {
        return gameName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public BuildType getBuildType() {
        return buildType;
    }

    public boolean isDebugEnvironment() {
        return debuggable;
    }

    public boolean isUnityApp() {
        return isUnityApp;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    /**
     * Returns the live map, so changes a caller makes show up here until setRegisteredPlugins
     * replaces it.
     */
    public Map<String, String> getRegisteredPlugins() {
        return registeredPlugins;
    }

    public String getDeviceModel() {
        return Build.BRAND + ':' + Build.MODEL;
    }

    public int getAndroidApiVersion() {
        return Build.VERSION.SDK_INT;
    }

    public void configApplicationKey(byte[] key) {
        this.appKey = key;
    }

    public byte[] getAppKey() {
        return appKey;
    }

    public String getAppEngineVersion() {
        return "1.5.12";
    }

    /**
     * Builds a fresh map and turns each value into text with String.valueOf, so an Integer 3 is
     * stored as "3" and a null value as "null"; maps returned by earlier getRegisteredPlugins
     * calls keep the old entries.
     */
    public void setRegisteredPlugins(Map<String, Object> plugins) {
        registeredPlugins = new HashMap<>(plugins.size());
        for (String key : plugins.keySet()) {
            registeredPlugins.put(key, String.valueOf(plugins.get(key)));
        }
    }

    /**
     * With identifier "game1" the key is "lastVersion_game1", so each identifier keeps its own
     * stored version.
     */
    public String getLastVersionKey() {
        return "lastVersion_" + this.getAppIdentifier();
    }

    public void saveLastVersionConfigurated() {
        final String appV = this.getAppVersion();

        PreferenceManager.getDefaultSharedPreferences(AppEngine.instance().getApplication())
            .edit()
            .putString(this.getLastVersionKey(), appV)
            .apply();
    }

    /**
     * Gives true when no version is stored yet or the stored one differs from the current one,
     * ignoring case; for example, current "2.1" with stored "2.0" gives true, and once
     * saveLastVersionConfigurated stores "2.1" it gives false; a null current version gives false.
     */
    public boolean isLoadOnlyOnBoard() {
        final String appV = this.getAppVersion();
        if (appV == null) {
            return false;
        }
        else {
            final String lastV = PreferenceManager.getDefaultSharedPreferences(AppEngine.instance().getApplication())
                .getString(this.getLastVersionKey(), null);
            if (lastV != null && appV.equalsIgnoreCase(lastV)) {
                return false;
            }
            else {
                logger.error("***************************************************************************\n" +
                                "Version app changed, loading onboard configuration \n" +
                                "***************************************************************************\n"
                );
                return true;
            }
        }
    }
}
