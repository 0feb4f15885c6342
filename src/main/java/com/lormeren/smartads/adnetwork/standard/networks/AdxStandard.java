/*
 * Gives the shared Google Ads banner wrapper the ADX identity. All behaviour comes from
 * GoogleAdsStandard, and only the panel-defined type is fixed to ADX.
 */
package com.lormeren.smartads.adnetwork.standard.networks;

import android.app.Activity;

import com.lormeren.smartads.adnetwork.standard.networks.abstracts.GoogleAdsStandard;
import com.lormeren.smartads.adremote.model.NetworkType;

public class AdxStandard extends GoogleAdsStandard {

    public AdxStandard(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }

    @Override
    public NetworkType getDefinedAdNetworkType() {
        return NetworkType.ADX;
    }

}
