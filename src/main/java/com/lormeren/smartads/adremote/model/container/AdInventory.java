/*
 * Holds the app's live standard and interstitial ads, each keyed by a string id in its own map,
 * and passes lifecycle calls on to all of them. Callers add ads by id, look them up singly or as a
 * collection, and forward pause and resume; destroy tears every ad down and empties both maps.
 */
package com.lormeren.smartads.adremote.model.container;

import com.lormeren.smartads.SmartAd;
import com.lormeren.smartads.SmartInterstitial;
import com.lormeren.smartads.SmartStandard;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class AdInventory {

    private Map<String, SmartStandard> standards;
    private Map<String, SmartInterstitial> interstitials;
    
    public AdInventory() {
    	standards = new HashMap<String, SmartStandard>();
        interstitials = new HashMap<String, SmartInterstitial>();
    }
    
    /**
     * Every standard ad is paused before any is destroyed, then the same for interstitials; each
     * loop walks a set copied from the map's values, so the same object stored under two ids is
     * handled once and a call that changes the map cannot disturb the loop.
     */
    public void destroy() {
        for (SmartAd standard : new HashSet<>(standards.values())) {
            standard.pause();
        }
    	for (SmartAd standard : new HashSet<>(standards.values())) {
    		standard.destroy();
    	}
        for (SmartAd interstitial : new HashSet<>(interstitials.values())) {
            interstitial.pause();
        }
    	for (SmartAd interstitial : new HashSet<>(interstitials.values())) {
    		interstitial.destroy();
    	}
    	// Clearing after the destroy loops leaves the getters returning null or empty collections,
    	// so destroyed ads are not handed out again.
    	standards.clear();
    	interstitials.clear();
    }
    
    public void pause() {
        for (SmartAd standard : new HashSet<>(standards.values())) {
            standard.pause();
        }

        for (SmartAd interstitial : new HashSet<>(interstitials.values())) {
            interstitial.pause();
        }
    }

    public void resume() {
        for (SmartAd standard : new HashSet<>(standards.values())) {
            standard.resume();
        }

        for (SmartAd interstitial : new HashSet<>(interstitials.values())) {
            interstitial.resume();
        }
    }

    /**
     * put replaces any ad already stored under the same id.
     */
    public void addStandard(String id, SmartStandard standard) {
        this.standards.put(id, standard);
    }

    public Collection<SmartStandard> getStandards() {
    	return new HashSet<>(this.standards.values());
    }
    
    public SmartStandard getStandard(String id) {
    	return this.standards.get(id);
    }
    
    /**
     * Returns the live map, unlike getStandards, so changes made through it alter the inventory
     * itself.
     */
    public Map<String, SmartStandard> getStandardMap() {
    	return this.standards;
    }
    
    public void addInterstitial(String id, SmartInterstitial interstitial) {
        this.interstitials.put(id, interstitial);
    }

    public Collection<SmartInterstitial> getInterstitials() {
    	return new HashSet<>(this.interstitials.values());
    }
    
    public SmartInterstitial getInterstitial(String id) {
    	return this.interstitials.get(id);
    }
    
    public Map<String, SmartInterstitial> getInterstitialMap() {
    	return this.interstitials;
    }
}
