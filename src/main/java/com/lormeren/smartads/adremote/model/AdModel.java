/*
 * Holds the parsed ad model, with every field set once at construction. The constructor is
 * package-private, so instances are built inside the model package, as AdModelFactory does. The
 * model keeps interstitial pacing, crazyfall retry settings for the standard format, per-placement
 * definitions for each format, and one ordered tag list per format. The maps and lists are stored
 * and returned as given, without copies, so changes made through a getter reach every reader.
 */
package com.lormeren.smartads.adremote.model;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adremote.data.TagValueData;

import java.util.List;
import java.util.Map;

/**
 * The ad model AdManager builds its banner and interstitial from: placement definitions keyed by
 * placement, in the model's order, and one waterfall of tags per format, shared by its placements.
 */
public class AdModel {

    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());
    /**
     * Read from the required JSON key of the same name, as a number of seconds, like every int
     * field here.
     */
    private final int cooldownInterstitialSec;
    /**
     * A count read from the required JSON key of the same name.
     */
    private final int eventsToEnableInterstitial;
    /**
     * The flag and both intervals come from required JSON keys; the intervals are kept separately
     * for Wi-Fi and cellular, matching ConnectReachability's two connected kinds.
     */
    private final boolean crazyfallEnabledForStandardFormat;
    private final int crazyfallRetryIntervalWifiSec;
    private final int crazyfallRetryIntervalCellularSec;
    /**
     * The factory supplies LinkedHashMaps keyed by placement, so iteration follows the JSON array
     * order. Standard entries carry a refresh interval and a display probability of 0.
     */
    private final Map<String, BannerDefinitions> standardsDefinitions;
    /**
     * Interstitial entries carry a display probability and a refresh interval of 0.
     */
    private final Map<String, BannerDefinitions> interstitialsDefinitions;
    /**
     * Both tag lists follow the JSON array order; an empty array gives an empty list, not null.
     */
    private final List<TagValueData> standardsGlobalTagList;
    private final List<TagValueData> interstitialsGlobalTagList;

    AdModel(int cooldownInterstitialSec, int eventsToEnableInterstitial,
            boolean crazyfallEnabledForStandardFormat, int crazyfallRetryIntervalWifiSec,
            int crazyfallRetryIntervalCellularSec,
            Map<String, BannerDefinitions> standardsDefinitions,
            Map<String, BannerDefinitions> interstitialsDefinitions,
            List<TagValueData> standardsGlobalTagList,
            List<TagValueData> interstitialsGlobalTagList) {
        this.cooldownInterstitialSec = cooldownInterstitialSec;
        this.eventsToEnableInterstitial = eventsToEnableInterstitial;
        this.crazyfallEnabledForStandardFormat = crazyfallEnabledForStandardFormat;
        this.crazyfallRetryIntervalWifiSec = crazyfallRetryIntervalWifiSec;
        this.crazyfallRetryIntervalCellularSec = crazyfallRetryIntervalCellularSec;
        this.standardsDefinitions = standardsDefinitions;
        this.interstitialsDefinitions = interstitialsDefinitions;
        this.standardsGlobalTagList = standardsGlobalTagList;
        this.interstitialsGlobalTagList = interstitialsGlobalTagList;
    }

    public int getCooldownInterstitialSec() {
        return cooldownInterstitialSec;
    }

    public int getEventsToEnableInterstitial() {
        return eventsToEnableInterstitial;
    }

    public boolean isCrazyfallEnabledForStandardFormat() {
        return crazyfallEnabledForStandardFormat;
    }

    public int getCrazyfallRetryIntervalWifiSec() {
        return crazyfallRetryIntervalWifiSec;
    }

    public int getCrazyfallRetryIntervalCellularSec() {
        return crazyfallRetryIntervalCellularSec;
    }

    public Map<String, BannerDefinitions> getStandardsDefinitions() {
        return standardsDefinitions;
    }

    public Map<String, BannerDefinitions> getInterstitialsDefinitions() {
        return interstitialsDefinitions;
    }

    public List<TagValueData> getStandardsGlobalTagList() {
        return standardsGlobalTagList;
    }

    public List<TagValueData> getInterstitialsGlobalTagList() {
        return interstitialsGlobalTagList;
    }

    /**
     * Logs every setting at debug level, then each definition through its toString, then each tag
     * as network value and tag. Every map, list and tag network is dereferenced, which the
     * factory's output always supports because it never leaves one null.
     */
    public void print() {
        logger.debug("AdModel - cooldownInterstitialSec: %d, eventsToEnableInterstitial: %d",
                cooldownInterstitialSec, eventsToEnableInterstitial);
        logger.debug("AdModel - crazyfallEnabledForStandardFormat: %s, crazyfallRetryIntervalWifiSec: %d, " +
                "crazyfallRetryIntervalCellularSec: %d", crazyfallEnabledForStandardFormat,
                crazyfallRetryIntervalWifiSec, crazyfallRetryIntervalCellularSec);
        for (BannerDefinitions def : standardsDefinitions.values()) {
            logger.debug("AdModel - standard: %s", def);
        }
        for (BannerDefinitions def : interstitialsDefinitions.values()) {
            logger.debug("AdModel - interstitial: %s", def);
        }
        for (TagValueData tag : standardsGlobalTagList) {
            logger.debug("AdModel - standard tag: %s %s", tag.getNetwork().getValue(), tag.getValue());
        }
        for (TagValueData tag : interstitialsGlobalTagList) {
            logger.debug("AdModel - interstitial tag: %s %s", tag.getNetwork().getValue(), tag.getValue());
        }
    }
}
