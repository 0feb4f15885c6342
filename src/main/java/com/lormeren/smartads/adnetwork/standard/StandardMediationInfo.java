/*
 * Holds one shared pair of network types: the network doing the mediation and the network it
 * mediated. setInfo writes both values together, reset sets both to null, and the getters return
 * whatever was last stored.
 */
package com.lormeren.smartads.adnetwork.standard;

import com.lormeren.smartads.adremote.model.NetworkType;

public class StandardMediationInfo {
    private static StandardMediationInfo instance;

    private NetworkType mediationNetwork;
    private NetworkType mediatedNetwork;

    private StandardMediationInfo() { }

    /**
     * The single instance is created the first time this is called and reused on every later call.
     */
    public static StandardMediationInfo instance() {
        if (instance == null) {
            instance = new StandardMediationInfo();
        }
        return instance;
    }

    public NetworkType getMediationNetwork() {
        return mediationNetwork;
    }

    public NetworkType getMediatedNetwork() {
        return mediatedNetwork;
    }

    public void setInfo(NetworkType mediationNetwork, NetworkType mediatedNetwork) {
        this.mediationNetwork = mediationNetwork;
        this.mediatedNetwork = mediatedNetwork;
    }

    public void reset() {
        this.mediationNetwork = null;
        this.mediatedNetwork = null;
    }

}
