/*
 * Immutable record of one ad placement. The constructor sets four final fields once, plain getters
 * read them back, and toString prints all four in one brace-delimited line.
 */
package com.lormeren.smartads.adremote.model;

/**
 * One placement of the ad model. Standards use the refresh interval, interstitials the display
 * probability; the other field is 0.
 */
public class BannerDefinitions {

    private final String placement;
    private final boolean active;
    private final int refreshInterval;
    private final int displayProbability;

    /**
     * Package-private, so only code in this model package creates instances. Values are stored as
     * given, with no check that the interval or the probability lies in its range.
     */
    BannerDefinitions(String placement, boolean active, int refreshInterval, int displayProbability) {
        this.placement = placement;
        this.active = active;
        this.refreshInterval = refreshInterval;
        this.displayProbability = displayProbability;
    }

    public String getPlacement() {
        return placement;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * In seconds.
     */
    public int getRefreshInterval() {
        return refreshInterval;
    }

    /**
     * In percent, 0 to 100.
     */
    public int getDisplayProbability() {
        return displayProbability;
    }

    @Override
    public String toString() {
        return String.format("{placement: %s, active: %s, refreshInterval: %d, displayProbability: %d}",
                placement, active, refreshInterval, displayProbability);
    }
}
