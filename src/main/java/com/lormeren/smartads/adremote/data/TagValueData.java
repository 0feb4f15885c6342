/*
 * Pairs a network with a tag value. AdModelFactory builds one from each entry of a tag array, both
 * fields are set only at construction, and the lists keep the array's order.
 */
package com.lormeren.smartads.adremote.data;

import com.lormeren.smartads.adremote.model.NetworkType;

/**
 * One waterfall entry: the tag (ad unit, placement, zone or instance id, as the network expects
 * it) and the network that serves it.
 */
public class TagValueData {

    private final NetworkType network;
    private final String value;

    public TagValueData(NetworkType network, String value) {
        this.network = network;
        this.value = value;
    }

    public NetworkType getNetwork() {
        return network;
    }

    public String getValue() {
        return value;
    }
}
