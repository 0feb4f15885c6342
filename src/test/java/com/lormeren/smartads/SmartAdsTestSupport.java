/*
 * Helpers shared by the SmartAds tests. adModel builds the ad model JSON, serve writes it into a
 * fresh folder and starts ConfigServiceStandIn on that folder, and value reads a key from a posted
 * event. Each test class calls serve in @BeforeClass and stops the returned instance in
 * @AfterClass.
 */
package com.lormeren.smartads;

import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.configservice.ConfigServiceStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Serves a SmartAds ad model for the example game from the config service stand-in, and reads
 * event values wherever SmartAds put them.
 */
public final class SmartAdsTestSupport {

    private SmartAdsTestSupport() {
    }

    /** Every key the ad model needs; tags are JSON arrays of {"network","value"}. */
    public static String adModel(int cooldownSec, int eventsToEnable, int retrySec, int refreshSec, String standardTags, String interstitialTags) {
        // Numbers go in as JSON numbers and the tag arrays as raw JSON, so callers must pass valid
        // arrays. Both retry intervals get retrySec. Each list holds one active placement: banner
        // with refreshSec, and interstitial with displayProbability 100.
        return "{\"cooldownInterstitialSec\": " + cooldownSec + ", \"eventsToEnableInterstitial\": " + eventsToEnable
                + ", \"crazyfallEnabledForStandardFormat\": true, \"crazyfallRetryIntervalWifiSec\": " + retrySec
                + ", \"crazyfallRetryIntervalCellularSec\": " + retrySec
                + ", \"standards\": [{\"placement\": \"banner\", \"active\": true, \"refreshInterval\": " + refreshSec + "}]"
                + ", \"interstitials\": [{\"placement\": \"interstitial\", \"active\": true, \"displayProbability\": 100}]"
                + ", \"standardTags\": " + standardTags + ", \"interstitialTags\": " + interstitialTags + "}";
    }

    /** Starts the stand-in on 127.0.0.1:443, serving the ad model for the example game. */
    public static ConfigServiceStandIn serve(String adModel) throws Exception {
        // A new temp folder for each call, so test classes never share model files; the model sits
        // at SMARTADS/EXAMPLE_GAME.json under it.
        File folder = Files.createTempDirectory("smartads").toFile();
        new File(folder, "SMARTADS").mkdir();
        Files.write(new File(folder, "SMARTADS/EXAMPLE_GAME.json").toPath(), adModel.getBytes(StandardCharsets.UTF_8));
        return ConfigServiceStandIn.start(folder);
    }

    /** SmartAds posts some events with attributes and others with the map as dispatching object. */
    @SuppressWarnings("unchecked")
    public static Object value(Event event, String key) {
        // Attributes are used when they are non-null. Otherwise the dispatching object is cast to
        // a map, and the cast throws ClassCastException if it is not one. A missing key gives
        // null.
        Map<String, Object> map = event.getAttributes() != null ? event.getAttributes() : (Map<String, Object>) event.getDispatchingObject();
        return map.get(key);
    }
}
