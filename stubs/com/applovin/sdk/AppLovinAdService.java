// Stand-in for the AppLovin SDK's AppLovinAdService: loads answer on the main thread, with error 204 (no fill) when the zone id contains "nofill".
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {

    private long lastAdIdNumber;

    AppLovinAdService() {
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        // The size is dropped here, while the AppLovin SDK loads an ad of the size it is given.
        loadNextAdForZoneId(null, listener);
    }

    public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener) {
        final long adIdNumber = ++lastAdIdNumber;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (zoneId != null && zoneId.contains("nofill")) {
                    listener.failedToReceiveAd(204);
                } else {
                    listener.adReceived(new AppLovinAd() {
                        @Override
                        public long getAdIdNumber() {
                            return adIdNumber;
                        }
                    });
                }
            }
        });
    }
}
