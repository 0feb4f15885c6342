/*
 * Lazily created process-wide singleton: the first call to instance() builds it with an empty
 * zones list, and later calls return that same object.
 */
package com.lormeren.smartads.adnetwork.manager;

import com.lormeren.appengine.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class AdColonyManager {
  private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

  private static AdColonyManager instance;

  private List<String> zones;


  private AdColonyManager() {
    this.zones = new ArrayList<>();
  }


  public static AdColonyManager instance() {
    if (instance == null) {
      instance = new AdColonyManager();
    }

    return instance;
  }

}
