/*
 * Wraps a JSON object and hands back the same instance, so changes to it are visible to every
 * holder.
 */
package com.lormeren.smartads.adremote.data;

import org.json.JSONObject;

/**
 * The ad model as loaded, remote or bundled, still as JSON. AdModelFactory reads it.
 */
public class BannerConfigurationData {

    private final JSONObject json;

    public BannerConfigurationData(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
