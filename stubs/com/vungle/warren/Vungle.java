// Stand-in for the Vungle SDK's Vungle class: initialized only once init has been answered on the main thread; loads answer on the main thread (an error when the placement id contains "nofill"); play reports start, then end; consent is kept and logged.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Vungle {

    private static boolean initialized;
    private static final Set<String> loadedPlacements = new HashSet<>();
    private static Consent consent;

    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    private Vungle() {
    }

    /**
     * The arguments are ignored here and init always succeeds, while the SDK's init can fail
     * through onError and may call onAutoCacheAdAvailable.
     */
    public static void init(Collection<String> placements, String appId, Context context, final InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                callback.onSuccess();
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void loadAd(final String placementReferenceId, final LoadAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!initialized || placementReferenceId == null || placementReferenceId.contains("nofill")) {
                    callback.onError(placementReferenceId, new RuntimeException("No fill"));
                } else {
                    loadedPlacements.add(placementReferenceId);
                    callback.onAdLoad(placementReferenceId);
                }
            }
        });
    }

    public static boolean canPlayAd(String placementReferenceId) {
        return loadedPlacements.contains(placementReferenceId);
    }

    public static void playAd(final String placementReferenceId, AdConfig adConfig, final PlayAdCallback callback) {
        final boolean loaded = loadedPlacements.remove(placementReferenceId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    callback.onError(placementReferenceId, new RuntimeException("Ad not loaded"));
                    return;
                }
                callback.onAdStart(placementReferenceId);
                callback.onAdEnd(placementReferenceId, true, false);
            }
        });
    }

    public static void updateConsentStatus(Consent status) {
        consent = status;
        Log.i("Vungle", "updateConsentStatus: " + status);
    }
}
