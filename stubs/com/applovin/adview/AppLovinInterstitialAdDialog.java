// Stand-in for the AppLovin SDK's AppLovinInterstitialAdDialog: showing an ad reports it displayed, then hidden, on the main thread.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinInterstitialAdDialog {

    private AppLovinAdDisplayListener adDisplayListener;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener adDisplayListener) {
        this.adDisplayListener = adDisplayListener;
    }

    /**
     * Ignored, so no click is ever reported; the real dialog reports taps here.
     */
    public void setAdClickListener(AppLovinAdClickListener adClickListener) {
    }

    /**
     * Ignored too, so there are no playback callbacks.
     */
    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener adVideoPlaybackListener) {
    }

    public void showAndRender(final AppLovinAd ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adDisplayListener != null) {
                    adDisplayListener.adDisplayed(ad);
                    adDisplayListener.adHidden(ad);
                }
            }
        });
    }
}
