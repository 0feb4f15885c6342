// Stand-in for the AppLovin SDK's AppLovinAdViewEventListener: the type the project proxies; the stand-in reports no view events.
package com.applovin.adview;

/**
 * Declares no methods, unlike the real interface's view event callbacks.
 */
public interface AppLovinAdViewEventListener {
}
