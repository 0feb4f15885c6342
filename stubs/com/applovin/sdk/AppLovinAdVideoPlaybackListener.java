// Stand-in for the AppLovin SDK's AppLovinAdVideoPlaybackListener: video playback of an ad (the stand-in plays no video).
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {

    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
