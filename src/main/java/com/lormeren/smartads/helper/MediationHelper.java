/*
 * Resolves which ad network actually served an ad, using the mediation details recorded in the
 * interstitial or standard mediation singletons. Each method trusts that record only when it names
 * the caller's network as the mediating one, and otherwise falls back to the network it was given.
 */
package com.lormeren.smartads.helper;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adnetwork.interstitial.InterstitialMediationInfo;
import com.lormeren.smartads.adnetwork.standard.StandardMediationInfo;
import com.lormeren.smartads.adremote.model.NetworkType;

public class MediationHelper {

    private static final Logger logger = Logger.getLogger("SmartAds", MediationHelper.class.getName());

    /**
     * Returns the input when nothing is mediated or the record's mediating network differs; for
     * example, input ADMOB with a record of mediating ADMOB and mediated ADX returns ADX, while
     * input APPLOVIN with that same record logs an error and returns APPLOVIN.
     */
    public static NetworkType getInterstitialConcreteNetwork(NetworkType networkType) {
        if (InterstitialMediationInfo.instance().getMediatedNetwork() == null) {
            return networkType;
        } else {
            if (!networkType.equals(InterstitialMediationInfo.instance().getMediationNetwork())) {
                logger.error("Mediation network from InterstitialMediationInfo (%s) is different from ad network (%s)." +
                                " InterstitialMediationInfo is invalid and will not be used.",
                        InterstitialMediationInfo.instance().getMediationNetwork(), networkType);
                return networkType;
            }
        }
        return InterstitialMediationInfo.instance().getMediatedNetwork();
    }

    /**
     * Same resolution as the interstitial method, read from the standard record.
     */
    public static NetworkType getStandardConcreteNetwork(NetworkType networkType) {
        if (StandardMediationInfo.instance().getMediatedNetwork() == null) {
            return networkType;
        } else {
            if (!networkType.equals(StandardMediationInfo.instance().getMediationNetwork())) {
                logger.error("Mediation network from StandardMediationInfo (%s) is different from ad network (%s)." +
                                " StandardMediationInfo is invalid and will not be used.",
                        StandardMediationInfo.instance().getMediationNetwork(), networkType);
                return networkType;
            }
        }
        return StandardMediationInfo.instance().getMediatedNetwork();
    }

}
