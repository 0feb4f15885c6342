// Stand-in for the AppLovin SDK's AppLovinAd: a loaded ad, known by its id number.
package com.applovin.sdk;

public interface AppLovinAd {

    /**
     * The only method here; the real interface has more.
     */
    long getAdIdNumber();
}
