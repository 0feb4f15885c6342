/*
 * Bridges an AdMob custom-event banner request to a MoPub banner view. requestBannerAd builds the
 * view on AdManager's activity and attaches an anonymous listener that translates MoPub banner
 * callbacks and error codes for the AdMob listener. It then sets serverParameter as the ad unit
 * and starts loading. A successful load hands the MoPub view to AdMob and records AdMob-to-MoPub
 * as the current banner mediation path. onDestroy destroys and drops the view.
 */
package com.lormeren.smartads.mediation.admob;

import android.content.Context;
import android.os.Bundle;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.adnetwork.standard.StandardMediationInfo;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

/**
 * This class is used by admob mediation
 * Provide a bridge between AdMob SDK and MoPub SDK
 */
public class AdMobMoPubStandardCustomEvent implements CustomEventBanner {
    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());
    /**
     * Set by each request; onDestroy destroys and nulls it, so a second onDestroy does nothing.
     */
    private MoPubView mMoPubView;

    public AdMobMoPubStandardCustomEvent() {
        this.logger.verbose("instance created");
    }

    @Override
    public void onPause() {
        this.logger.verbose("onPause");
    }

    @Override
    public void onResume() {
        this.logger.verbose("onResume");
    }

    @Override
    public void onDestroy() {
        this.logger.verbose("onDestroy");
        if (mMoPubView != null) {
            mMoPubView.destroy();
            mMoPubView = null;
        }
    }

    @Override
    public void requestBannerAd(Context context, final CustomEventBannerListener listener, String serverParameter,
                                AdSize adSize, MediationAdRequest request, Bundle customEventExtras) {

        this.logger.verbose("requestBannerAd - [serverParameter = %s]", serverParameter);

        // The passed context and adSize are not used; the view is created on AdManager's activity
        // at MoPub's own size.
        mMoPubView = new MoPubView(AdManager.instance().getActivity());
        mMoPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                logger.verbose("onBannerLoaded");
                StandardMediationInfo.instance().setInfo(NetworkType.ADMOB, NetworkType.MOPUB);

                // The MoPub view itself becomes the banner AdMob displays.
                listener.onAdLoaded(banner);
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                logger.verbose("onBannerFailed - [error message = %s]", errorCode.toString());

                // NO_FILL maps to no fill, NETWORK_TIMEOUT to network error and SERVER_ERROR to
                // invalid request. Every other MoPub code maps to internal error.
                switch(errorCode) {
                    case NO_FILL:
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                        break;
                    case NETWORK_TIMEOUT:
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                        break;
                    case SERVER_ERROR:
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                        break;
                    default:
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                }
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                logger.verbose("onBannerClicked");
                // A click is reported as clicked then opened, and an expansion as opened.
                // Collapsing only logs, so no close reaches AdMob.
                listener.onAdClicked();
                listener.onAdOpened();
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
                logger.verbose("onBannerExpanded");
                listener.onAdOpened();
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
                logger.verbose("onBannerCollapsed");
            }
        });

        // The listener is attached before loadAd, so load results from this call reach it.
        mMoPubView.setAdUnitId(serverParameter);
        mMoPubView.loadAd();
    }
}
