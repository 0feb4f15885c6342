// Stand-in for the Audience Network SDK's AdSettings: the child-directed flag and mediation service are kept and logged.
package com.facebook.ads;

import android.util.Log;

public class AdSettings {

    private static boolean isChildDirected;
    private static String mediationService;

    private AdSettings() {
    }

    public static void setIsChildDirected(boolean isChildDirected) {
        AdSettings.isChildDirected = isChildDirected;
        Log.i("AudienceNetwork", "setIsChildDirected: " + isChildDirected);
    }

    public static void setMediationService(String mediationService) {
        AdSettings.mediationService = mediationService;
        Log.i("AudienceNetwork", "setMediationService: " + mediationService);
    }
}
