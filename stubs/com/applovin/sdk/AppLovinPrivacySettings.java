// Stand-in for the AppLovin SDK's AppLovinPrivacySettings: the user's consent is kept and logged.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {

    private static boolean hasUserConsent;

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        AppLovinPrivacySettings.hasUserConsent = hasUserConsent;
        Log.i("AppLovin", "setHasUserConsent: " + hasUserConsent);
    }
}
