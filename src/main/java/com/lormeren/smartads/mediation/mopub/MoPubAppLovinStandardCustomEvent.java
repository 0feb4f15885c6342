/*
 * Adapts an AppLovin banner to MoPub's custom banner contract. loadBanner picks a size from the
 * screen, gets an AppLovin SDK instance from the server extras, builds the ad view and wires three
 * listeners that forward AppLovin events to the MoPub banner listener. A load goes either through
 * a zone id, reached by reflection, or through a plain size-based request. When an ad arrives it
 * is rendered into the view, the mediation source is recorded, and the view is handed to MoPub;
 * failures are translated to MoPub error codes. The sdk field is written in loadBanner and read by
 * loadNextAd, so loading must happen in that order.
 */
package com.lormeren.smartads.mediation.mopub;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.adnetwork.standard.StandardMediationInfo;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.lormeren.smartads.helper.ScreenMetrics;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

@SuppressWarnings("unused")
public class MoPubAppLovinStandardCustomEvent extends CustomEventBanner {

    private static final Logger logger = Logger.getLogger("SmartAds", MoPubAppLovinStandardCustomEvent.class.getName());
    /**
     * Set on each loadBanner call; loadNextAd reads it, so it must be assigned before the
     * zone-based request runs.
     */
    private AppLovinSdk sdk;

    public MoPubAppLovinStandardCustomEvent() {
        logger.verbose("instance created");
    }

    /*
     * Abstract methods from CustomEventBanner
     */

    @Override
    protected void loadBanner(final Context context, final CustomEventBannerListener customEventBannerListener,
                              final Map<String, Object> localExtras, final Map<String, String> serverExtras) {
        logger.verbose("loadBanner - [serverExtras = %s]", serverExtras);
        // The size depends on the physical screen of the activity held by AdManager, not on the
        // context MoPub passes in; see findBetterAdSize for the 8-inch cut-off.
        final AppLovinAdSize size = findBetterAdSize(AdManager.instance().getActivity());
        if (null != size) {
            sdk = retrieveSdk(serverExtras, context);

            final AppLovinAdView adView = new AppLovinAdView(sdk, size, context);
            final String zone = serverExtras.get("zone");

            adView.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(final AppLovinAd appLovinAd) {
                    logger.verbose("adDisplayed");
                }

                @Override
                public void adHidden(final AppLovinAd appLovinAd) {
                    logger.verbose("adHidden");
                }
            });

            // Each click reaches MoPub twice over: once as a click and once as the user leaving
            // the app.
            adView.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(final AppLovinAd appLovinAd) {
                    logger.verbose("adClicked");

                    customEventBannerListener.onBannerClicked();
                    customEventBannerListener.onLeaveApplication();
                }
            });

            // The view event listener is a runtime proxy whose handler matches calls by method
            // name; events it does not recognise return null without reaching MoPub.
            adView.setAdViewEventListener((AppLovinAdViewEventListener) AppLovinAdViewEventListenerProxy.newInstance(customEventBannerListener));

            final AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
                @Override
                public void adReceived(final AppLovinAd appLovinAd) {
                    logger.verbose("adReceived");
                    // The mediation info is recorded and the ad rendered into the view before
                    // MoPub receives the view, so MoPub is handed a banner that already holds the
                    // ad.
                    StandardMediationInfo.instance().setInfo(NetworkType.MOPUB, NetworkType.APPLOVIN);
                    adView.renderAd(appLovinAd);
                    customEventBannerListener.onBannerLoaded(adView);
                }

                @Override
                public void failedToReceiveAd(final int errorCode) {
                    logger.verbose("failedToReceivedAd - [errorCode = %d]", errorCode);
                    // AppLovin's integer code goes through toMoPubErrorCode; any code it does not
                    // list becomes UNSPECIFIED.
                    customEventBannerListener.onBannerFailed(toMoPubErrorCode(errorCode));
                }
            };

            // A non-empty zone id takes the reflective path; a null or empty one falls back to a
            // request by size alone.
            if (!TextUtils.isEmpty(zone)) {
                loadNextAd(zone, adLoadListener, customEventBannerListener);
            } else {
                sdk.getAdService().loadNextAd(size, adLoadListener);
            }
        } else {
            logger.error("Unable to request AppLovin banner");
            customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {
    }

    /**
     * Screens of 8 inches or more get the leaderboard size and smaller ones the standard banner;
     * for example a 10-inch tablet gets LEADER and a 7.9-inch one gets BANNER.
     */
    private AppLovinAdSize findBetterAdSize(final Activity activity) {
        if (ScreenMetrics.screenSizeInInches(activity) >= 8) {
            return AppLovinAdSize.LEADER;
        } else {
            return AppLovinAdSize.BANNER;
        }
    }

    /**
     * Map an AppLovin error code to a MoPubErrorCode.
     *
     * @param appLovinErrorCode the error code returned by AppLovin
     * @return a MoPubErrorCode representing the AppLovin error code
     */
    private static MoPubErrorCode toMoPubErrorCode(int appLovinErrorCode) {
        // Codes not matched below, for example 500 or 0, fall through to UNSPECIFIED.
        if (appLovinErrorCode == 204) {
            return MoPubErrorCode.NETWORK_NO_FILL;
        } else if (appLovinErrorCode == -1) {
            return MoPubErrorCode.NETWORK_INVALID_STATE;
        } else if (appLovinErrorCode == -103) {
            return MoPubErrorCode.NO_CONNECTION;
        } else if (appLovinErrorCode == -102) {
            return MoPubErrorCode.NETWORK_TIMEOUT;
        } else {
            return MoPubErrorCode.UNSPECIFIED;
        }
    }

    @SuppressWarnings("deprecation")
    static AppLovinSdk retrieveSdk(final Map<String, String> serverExtras, final Context context) {
        final String sdkKey = serverExtras != null ? serverExtras.get("sdk_key") : null;
        return !TextUtils.isEmpty(sdkKey) ? AppLovinSdk.getInstance(sdkKey, new AppLovinSdkSettings(), context) : AppLovinSdk.getInstance(context);
    }

    /**
     * Looks up loadNextAdForZoneId on the runtime class of the SDK's ad service and invokes it.
     * Any throwable, whether the method is absent or the call itself throws, ends the load with
     * ADAPTER_CONFIGURATION_ERROR, so no exception leaves this path.
     */
    private void loadNextAd(final String zoneId, final AppLovinAdLoadListener listener,
                            final CustomEventBannerListener customEventBannerListener) {
        try {
            sdk.getAdService().getClass()
                    .getMethod("loadNextAdForZoneId", String.class, AppLovinAdLoadListener.class)
                    .invoke(sdk.getAdService(), zoneId, listener);
        } catch (Throwable t) {
            logger.verbose("Unable to load ad for zone: " + zoneId + "...");
            customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    /*
     * Reflection-based AdViewEventListener
     */

    private static final class AppLovinAdViewEventListenerProxy implements InvocationHandler {

        /**
         * The MoPub listener that each recognised view event is forwarded to.
         */
        private final CustomEventBannerListener customEventBannerListener;

        private static Object newInstance(final CustomEventBannerListener customEventBannerListener) {
            // Uses the interface's own class loader, so the proxy type is visible wherever
            // AppLovinAdViewEventListener is.
            return Proxy.newProxyInstance(AppLovinAdViewEventListener.class.getClassLoader(),
                    new Class<?>[]{AppLovinAdViewEventListener.class},
                    new AppLovinAdViewEventListenerProxy(customEventBannerListener));
        }

        private AppLovinAdViewEventListenerProxy(final CustomEventBannerListener customEventBannerListener) {
            this.customEventBannerListener = customEventBannerListener;
        }

        @Override
        public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
            // Fullscreen open and close map to MoPub's expanded and collapsed; leaving the
            // application is only logged here, since onLeaveApplication is sent from the click
            // listener, and display failures are ignored.
            final String methodName = method.getName();
            if ("adOpenedFullscreen".equals(methodName)) {
                logger.verbose("adOpenedFullscreen");
                customEventBannerListener.onBannerExpanded();
            } else if ("adClosedFullscreen".equals(methodName)) {
                logger.verbose("adClosedFullscreen");
                customEventBannerListener.onBannerCollapsed();
            } else if ("adLeftApplication".equals(methodName)) {
                logger.verbose("adLeftApplication");
            } else if ("adFailedToDisplay".equals(methodName)) {
                // No action is taken for display failures
            }
            // Null is returned for every call, matching the void methods this handler recognises.
            return null;
        }
    }
}
