/*
 * Builds key-value maps describing an ad network and the placement it serves, one for standard ads
 * and one for interstitials. Both read the network types, tag and waterfall level from the ad
 * network object and the device type from ScreenMetrics; only the standard map adds a formatted ad
 * size.
 */
package com.lormeren.smartads.helper;

import android.content.Context;
import android.graphics.RectF;

import com.lormeren.smartads.adnetwork.interstitial.AdNetworkInterstitial;
import com.lormeren.smartads.adnetwork.standard.AdNetworkStandard;

import java.util.HashMap;
import java.util.Map;

public class CustomEventsHelper {

    public static Map<String, Object> getInfoMapForStandard(AdNetworkStandard adNetwork, String placement, Context context) {
        Map<String, Object> map = new HashMap<>();
        map.put("ad_network", adNetwork.getConcreteAdNetworkType());
        // The mediation key appears only when the defined and concrete network types differ; when
        // they are equal, ad_network alone names the network.
        if (!adNetwork.getDefinedAdNetworkType().equals(adNetwork.getConcreteAdNetworkType())) {
            map.put("ad_network_mediation", adNetwork.getDefinedAdNetworkType());
        }
        map.put("ad_placement", placement);
        map.put("ad_unit", adNetwork.getTag());
        map.put("ad_format", "standard");
        // Stored one-based: a waterfall level of 0 is reported as 1.
        map.put("ad_waterfall_level", adNetwork.getWaterfallLevel() + 1);
        map.put("device_type", ScreenMetrics.deviceType(context));
        map.put("ad_size", getFormattedSize(adNetwork.getSize()));
        return map;
    }

    public static Map<String, Object> getInfoMapForInterstitial(AdNetworkInterstitial adNetwork, String placement, Context context) {
        Map<String, Object> map = new HashMap<>();
        map.put("ad_network", adNetwork.getConcreteAdNetworkType());
        if (!adNetwork.getDefinedAdNetworkType().equals(adNetwork.getConcreteAdNetworkType())) {
            map.put("ad_network_mediation", adNetwork.getDefinedAdNetworkType());
        }
        map.put("ad_placement", placement);
        map.put("ad_unit", adNetwork.getTag());
        map.put("ad_format", "interstitial");
        map.put("ad_waterfall_level", adNetwork.getWaterfallLevel() + 1);
        map.put("device_type", ScreenMetrics.deviceType(context));
        return map;
    }

    /**
     * Width and height are truncated to int, so a 320.5 by 50.0 size gives "{320,50}"; any
     * exception, such as from a null size, gives "{-1,-1}".
     */
    private static String getFormattedSize(RectF size) {
        try {
            return "{" + (int) size.width() + "," + (int) size.height() + "}";
        } catch (Exception ex) {
            return "{-1,-1}";
        }
    }
}
