// Stand-in for the AppLovin SDK's AppLovinSdkSettings: default settings, nothing to set.
package com.applovin.sdk;

public class AppLovinSdkSettings {
}
