// Stand-in for the Adjust SDK's Adjust class: records each call as one log line under "Adjust".
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    /**
     * Only logs; the real onCreate starts the Adjust SDK.
     */
    public static void onCreate(AdjustConfig adjustConfig) {
        Log.i("Adjust", "onCreate " + adjustConfig);
    }

    public static void onResume() {
        Log.i("Adjust", "onResume");
    }

    public static void onPause() {
        Log.i("Adjust", "onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event);
    }

    public static void setPushToken(String token) {
        Log.i("Adjust", "setPushToken " + token);
    }
}
