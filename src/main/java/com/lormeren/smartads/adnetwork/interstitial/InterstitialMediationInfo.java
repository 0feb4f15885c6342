/*
 * A lazily created, process-wide holder for one pair of network types: the mediation network and
 * the network it mediated. setInfo writes both fields together, and reset clears both.
 */
package com.lormeren.smartads.adnetwork.interstitial;

import com.lormeren.smartads.adremote.model.NetworkType;

public class InterstitialMediationInfo {
	private static InterstitialMediationInfo instance;
	
	private NetworkType mediationNetwork;
	private NetworkType mediatedNetwork;
	
	private InterstitialMediationInfo() {}
	
	public static InterstitialMediationInfo instance() {
		if (instance == null) {
			instance = new InterstitialMediationInfo();
		}
		return instance;
	}
	
	/**
	 * Returns null until setInfo is first called, and again after reset.
	 */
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
		setInfo(null, null);
	}
}
