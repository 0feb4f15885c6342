/*
 * Names the supported ad networks, each holding a string equal to its constant name, and maps such
 * a string back to its constant.
 */
package com.lormeren.smartads.adremote.model;

public enum NetworkType {
    ADMOB("ADMOB"),
    ADX("ADX"),
    AD_COLONY("AD_COLONY"),
    APPLOVIN("APPLOVIN"),
    CHARTBOOST("CHARTBOOST"),
    IRON_SOURCE("IRON_SOURCE"),
    AUDIENCE_NETWORK("AUDIENCE_NETWORK"),
    MOPUB("MOPUB"),
    UNITY_ADS("UNITY_ADS"),
    VUNGLE("VUNGLE");

    private String value;
    NetworkType(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public static NetworkType getType(String value) {
        for (NetworkType type : NetworkType.values()) {
            if (type.getValue().equals(value)) return type;
        }
        // Matching is exact and case-sensitive, so lowercase names, unknown names and null all end
        // here.
        throw new IllegalArgumentException(String.format("Could not convert value (%s) to a NetworkType", value));
    }
}
