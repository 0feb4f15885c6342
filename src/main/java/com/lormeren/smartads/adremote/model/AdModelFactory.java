/*
 * Builds an AdModel from model JSON, either passed in, as AdRemoteManager does to check a remote
 * answer, or read from a raw resource bundled in the app. Parsing is all-or-nothing: any missing
 * or mistyped key, or any argument error while building, is logged and gives null rather than a
 * partial model. Callers test for null to decide whether to fall back.
 */
package com.lormeren.smartads.adremote.model;

import android.content.Context;

import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.utils.FileManager;
import com.lormeren.smartads.adremote.data.BannerConfigurationData;
import com.lormeren.smartads.adremote.data.TagValueData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdModelFactory {

    private static final String DEFAULT_CONFIG_RAW_NAME = "smartads_default_config";
    private static final Logger logger = Logger.getLogger("SmartAds", AdModelFactory.class.getName());

    /**
     * Every key of the model is required: a missing key, a wrong type or an unknown network
     * gives null. A placement given twice keeps its last definition.
     */
    public static AdModel createFromJson(BannerConfigurationData data) {
        try {
            JSONObject json = data.getJson();
            Map<String, BannerDefinitions> standards = new LinkedHashMap<>();
            JSONArray standardsJson = json.getJSONArray("standards");
            for (int i = 0; i < standardsJson.length(); i++) {
                JSONObject def = standardsJson.getJSONObject(i);
                // Placement is read twice, once as the key and once for the definition, and a
                // standard's display probability is always 0:
                // [{"placement":"home","active":true,"refreshInterval":30}] becomes home -> (home,
                // true, 30, 0).
                standards.put(def.getString("placement"), new BannerDefinitions(def.getString("placement"),
                        def.getBoolean("active"), def.getInt("refreshInterval"), 0));
            }

            Map<String, BannerDefinitions> interstitials = new LinkedHashMap<>();
            JSONArray interstitialsJson = json.getJSONArray("interstitials");
            for (int i = 0; i < interstitialsJson.length(); i++) {
                JSONObject def = interstitialsJson.getJSONObject(i);
                // Interstitials mirror standards, taking displayProbability and a refresh interval
                // of 0 instead.
                interstitials.put(def.getString("placement"), new BannerDefinitions(def.getString("placement"),
                        def.getBoolean("active"), 0, def.getInt("displayProbability")));
            }

            // Top-level keys are read only after both definition arrays parse, so a bad definition
            // fails first. getInt also accepts a numeric string such as "30".
            return new AdModel(json.getInt("cooldownInterstitialSec"),
                    json.getInt("eventsToEnableInterstitial"),
                    json.getBoolean("crazyfallEnabledForStandardFormat"),
                    json.getInt("crazyfallRetryIntervalWifiSec"),
                    json.getInt("crazyfallRetryIntervalCellularSec"),
                    standards,
                    interstitials,
                    createTagList(json.getJSONArray("standardTags")),
                    createTagList(json.getJSONArray("interstitialTags")));
        } catch (JSONException | IllegalArgumentException e) {
            // The message comes from the first failing read, since parsing stops there.
            logger.error("Invalid ad model - %s", e.getMessage());
            return null;
        }
    }

    /**
     * Reads the bundled raw resource smartads_default_config, which an app may replace with its
     * own file of that name.
     */
    public static AdModel createFromDefault(Context context) {
        // getIdentifier gives 0 when the package has no raw resource of this name, and that 0 is
        // passed on to FileManager unchanged.
        int resourceId = context.getResources().getIdentifier(DEFAULT_CONFIG_RAW_NAME, "raw",
                context.getPackageName());
        try {
            // A file that is not a JSON object ends in the catch below; a valid object goes
            // through the same checks as a remote model.
            JSONObject json = new JSONObject(FileManager.readRawTextFile(context, resourceId));
            return createFromJson(new BannerConfigurationData(json));
        } catch (JSONException e) {
            logger.error("Invalid default ad model - %s", e.getMessage());
            return null;
        }
    }

    /**
     * Keeps the waterfall order of the model.
     */
    private static List<TagValueData> createTagList(JSONArray tagsJson) throws JSONException {
        List<TagValueData> tags = new ArrayList<>();
        for (int i = 0; i < tagsJson.length(); i++) {
            JSONObject tag = tagsJson.getJSONObject(i);
            // An entry missing network or value aborts the whole model, not just that tag.
            tags.add(new TagValueData(NetworkType.getType(tag.getString("network")), tag.getString("value")));
        }
        return tags;
    }
}
