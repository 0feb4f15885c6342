// Stand-in for the AppLovin SDK's AppLovinAdLoadListener: the answer to a load (204 is no fill).
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
