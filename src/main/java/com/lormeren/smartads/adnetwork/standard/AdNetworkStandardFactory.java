/*
 * Builds one banner ad wrapper from a network type string and returns it ready for the caller to
 * start loading. The string is turned into a NetworkType and switched over, so each of the five
 * matched types gets its own class, built with the same tag and activity. Any other type leaves
 * the result null, and the caller must check for that. The waterfall level and listener are set
 * only on a non-null result.
 */
package com.lormeren.smartads.adnetwork.standard;

import android.app.Activity;

import com.lormeren.smartads.adnetwork.standard.networks.AdMobStandard;
import com.lormeren.smartads.adnetwork.standard.networks.AdxStandard;
import com.lormeren.smartads.adnetwork.standard.networks.AppLovinStandard;
import com.lormeren.smartads.adnetwork.standard.networks.FANStandard;
import com.lormeren.smartads.adnetwork.standard.networks.MoPubStandard;
import com.lormeren.smartads.adremote.model.NetworkType;

public class AdNetworkStandardFactory {

    public static AdNetworkStandard createAdNetworkStandard(String networkTypeStr, String tag, int waterfallLevel,
        AdNetworkStandard.AdNetworkStandardListener listener, Activity activity) {
        AdNetworkStandard adNetworkStandard = null;
        NetworkType networkType = NetworkType.getType(networkTypeStr);
        switch (networkType) {
            case ADMOB:
                adNetworkStandard = new AdMobStandard(tag, activity);
                break;
            case AUDIENCE_NETWORK:
                adNetworkStandard = new FANStandard(tag, activity);
                break;
            case APPLOVIN:
                adNetworkStandard = new AppLovinStandard(tag, activity);
                break;
            case ADX:
                adNetworkStandard = new AdxStandard(tag, activity);
                break;
            case MOPUB:
                adNetworkStandard = new MoPubStandard(tag, activity);
                break;
            default:
                break;
        }
        // Level and listener are set here, after construction, so they are in place before the
        // caller can call loadRequest and receive callbacks.
        if (adNetworkStandard != null) {
            adNetworkStandard.setWaterfallLevel(waterfallLevel);
            adNetworkStandard.setListener(listener);
        }
        return adNetworkStandard;
    }

}
