// Stand-in for the MoPub SDK's MoPubView: a View whose load answers on the main thread (NO_FILL when the ad unit id contains "nofill"); a tap reports a click.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MoPubView extends View {

    private String adUnitId;
    private BannerAdListener bannerAdListener;
    private int adWidth;
    private int adHeight;

    public MoPubView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bannerAdListener != null) {
                    bannerAdListener.onBannerClicked(MoPubView.this);
                }
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bannerAdListener == null) {
                    return;
                }
                if (adUnitId != null && adUnitId.contains("nofill")) {
                    bannerAdListener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                } else {
                    // Every loaded banner is 320 by 50 here, whatever the ad unit, while the SDK
                    // reports the size of the ad it got.
                    adWidth = 320;
                    adHeight = 50;
                    bannerAdListener.onBannerLoaded(MoPubView.this);
                }
            }
        });
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    /**
     * This is empty here, unlike the SDK, so a load already posted still reports to the listener.
     */
    public void destroy() {
    }

    public interface BannerAdListener {

        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
