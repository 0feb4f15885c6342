// Stand-in for the Audience Network SDK's AdView: a View whose load answers on the main thread (error 1001 when the placement id contains "nofill"); a tap reports a click.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {

    private final String placementId;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adListener != null) {
                    adListener.onAdClicked(AdView.this);
                }
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void disableAutoRefresh() {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (placementId != null && placementId.contains("nofill")) {
                    adListener.onError(AdView.this, AdError.NO_FILL);
                } else {
                    // Unlike the Audience Network SDK, this stub never calls onLoggingImpression.
                    adListener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    public void destroy() {
    }
}
