// Stand-in for the AppLovin SDK's AppLovinAdView: a View whose load answers on the main thread (error 204 when the zone id contains "nofill"); a tap reports a click.
package com.applovin.adview;

import android.content.Context;
import android.view.View;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends View {

    private String zoneId;
    private AppLovinAd currentAd;
    private AppLovinAdLoadListener adLoadListener;
    private AppLovinAdDisplayListener adDisplayListener;
    private AppLovinAdClickListener adClickListener;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adClickListener != null) {
                    adClickListener.adClicked(currentAd);
                }
            }
        });
    }

    public AppLovinAdView(AppLovinAdSize size, String zoneId, Context context) {
        this(size, context);
        this.zoneId = zoneId;
    }

    /**
     * Ignores sdk, since loads here always use AppLovinSdk.getInstance, unlike the real view,
     * which uses the given SDK.
     */
    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Context context) {
        this(size, context);
    }

    public void setAdLoadListener(AppLovinAdLoadListener adLoadListener) {
        this.adLoadListener = adLoadListener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener adDisplayListener) {
        this.adDisplayListener = adDisplayListener;
    }

    public void setAdClickListener(AppLovinAdClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    /**
     * Ignored, so no view events arrive, unlike in the real view.
     */
    public void setAdViewEventListener(AppLovinAdViewEventListener adViewEventListener) {
    }

    public void loadNextAd() {
        AppLovinSdk.getInstance(getContext()).getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                if (adLoadListener != null) {
                    adLoadListener.adReceived(ad);
                }
                renderAd(ad);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (adLoadListener != null) {
                    adLoadListener.failedToReceiveAd(errorCode);
                }
            }
        });
    }

    public void renderAd(AppLovinAd ad) {
        currentAd = ad;
        if (adDisplayListener != null) {
            adDisplayListener.adDisplayed(ad);
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Empty here; the real destroy releases the view.
     */
    public void destroy() {
    }
}
