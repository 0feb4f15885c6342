/*
 * Adapts AppLovin interstitials to AdMob's custom-event interface. requestInterstitialAd reads the
 * zone from the server parameter. It then either reuses an ad already held for that zone or asks
 * the AppLovin ad service to load one, with this object as the load listener. Loaded ads go into a
 * static per-zone queue that every instance shares under one lock. showInterstitial takes the next
 * ad from that queue, so it depends on requestInterstitialAd having set context, listener and
 * zoneId first. AppLovin load, display, click and video callbacks are forwarded to the stored
 * AdMob listener, and load results are delivered on the main thread.
 */
package com.lormeren.smartads.mediation.admob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adnetwork.interstitial.InterstitialMediationInfo;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.lormeren.smartads.helper.URLHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class AdMobAppLovinInterstitialCustomEvent implements CustomEventInterstitial, AppLovinAdLoadListener,
	AppLovinAdDisplayListener, AppLovinAdClickListener, AppLovinAdVideoPlaybackListener {
    
    /**
     * Zone value meaning no zone: it selects the zone-less load call, and it is the fallback when
     * the server parameter cannot be decoded.
     */
    private static final String DEFAULT_ZONE = "";
    /**
     * Handler bound to the main looper; runOnUiThread posts to it when called from any other
     * thread.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
    
    // Simple Global Ad Queue
    private static final Map<String, Queue<AppLovinAd>> GLOBAL_INTERSTITIAL_ADS = new HashMap<String, Queue<AppLovinAd>>();
    /**
     * Guards every read and write of GLOBAL_INTERSTITIAL_ADS, whose per-zone queues are shared by
     * all instances and may be touched from several threads.
     */
    private static final Object GLOBAL_INTERSTITIAL_ADS_LOCK = new Object();
	
    /**
     * context, listener and zoneId are overwritten on each requestInterstitialAd and read later by
     * showInterstitial and the callbacks, so they always reflect the most recent request.
     */
    private Context context;
    private CustomEventInterstitialListener listener;
    private String zoneId;
    private final Logger logger = Logger.getLogger("SmartAds", this.getClass().getName());
	
    public AdMobAppLovinInterstitialCustomEvent() {
		logger.verbose("instance created");
	}
	
	@Override
	public void requestInterstitialAd(final Context context, final CustomEventInterstitialListener listener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle customEventExtra) {
		logger.verbose("requestInterstitialAd - [serverParameter = %s]", serverParameter);
        this.context = context;
        this.listener = listener;
		
		AppLovinSdk sdk = AppLovinSdk.getInstance(context);
		
        try
        {
            // The zone comes from a query-string parameter, e.g. "zone=abc" gives "abc"; with no
            // zone key the result is null.
            Map<String, String> parameters = URLHelper.decodeQueryString(serverParameter);
            this.zoneId = parameters.get("zone");
        }
        catch (UnsupportedEncodingException e)
        {
        	logger.error("Could not decode 'zone' correctly: %s", serverParameter);
            this.zoneId = DEFAULT_ZONE;
        }

        // When this zone already holds an ad, adReceived is called with it, which puts it straight
        // back in the queue and reports loaded, so the ad stays queued for showInterstitial rather
        // than being consumed here.
        AppLovinAd preloadedAd = dequeueAd(this.zoneId);
        if (preloadedAd != null) {
        	logger.verbose("Found preloaded ad for zone: {" + this.zoneId + "}");
            adReceived(preloadedAd);
        }
        else {

            if (DEFAULT_ZONE.equals(this.zoneId)) {
            	sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, this);
            } else {
	            	try {
	            	// The zone-specific load method is looked up by name and invoked reflectively;
	            	// any throwable, including a missing method, is reported as an invalid
	            	// request.
	            	sdk.getAdService().getClass().getMethod("loadNextAdForZoneId", String.class, AppLovinAdLoadListener.class).invoke(sdk.getAdService(), zoneId, this);
	            	
	            } catch (Throwable th) {
	            	logger.error("Unable to load ad for zone: " + this.zoneId + "...");
	                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
	            }
            }
        }
	}

	@Override
	public void showInterstitial() {
		logger.verbose("showInterstitial");
		// Takes the next ad for the zone stored by the last request; an empty or absent queue
		// leads to the error branch below.
		AppLovinAd ad = dequeueAd(this.zoneId);
		
		if (ad != null)
		{
			AppLovinSdk sdk = AppLovinSdk.getInstance(context);
            
			AppLovinInterstitialAdDialog dialog = createInterstitial(this.context, sdk);
			if (dialog == null) {
				// The failure is already reported; the ad goes back to its zone queue.
				enqueueAd(ad, this.zoneId);
				return;
			}

			// Listeners are attached before showAndRender so that display, click and video events
			// for this ad reach this object's forwarding methods.
			dialog.setAdDisplayListener(this);
			dialog.setAdClickListener(this);
			dialog.setAdVideoPlaybackListener(this);
			dialog.showAndRender(ad);
		}
		else
	    {
	        logger.error("Failed to show an AppLovin interstitial before one was loaded");
	        // No queued ad means nothing was loaded or it was already shown; AdMob is told through
	        // the load-failure callback with an internal error code.
	        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
	    }
	}

	@Override
	public void onPause() {
		logger.verbose("onPause");
	}
	
	@Override
	public void onResume() {
		logger.verbose("onResume");
	}


	@Override
	public void onDestroy() {
		logger.verbose("onDestroy");	
	}
	
	// ********************************* LOAD LISTENER METHODS ************************
	
	/**
     * This callback is fired when an ad is successfully preloaded.
     */
	@Override
	public void adReceived(AppLovinAd ad) {
		logger.verbose("adReceived [idNumber = %d]", ad.getAdIdNumber());
		// Records that AdMob mediated an AppLovin interstitial, queues the ad, then reports loaded
		// on the main thread.
		InterstitialMediationInfo.instance().setInfo(NetworkType.ADMOB, NetworkType.APPLOVIN);
		enqueueAd(ad, this.zoneId);
	    runOnUiThread(new Runnable() {
	        public void run() { listener.onAdLoaded(); }
        });
	}

	/**
	 * This callback is fired when an ad fails to preload.
	 */
	@Override
	public void failedToReceiveAd(final int errorCode) {
		logger.verbose("failedToReceiveAd - [errorCode = %d]", errorCode);
		runOnUiThread(new Runnable() {
	        // The AppLovin code is translated by toAdMobErrorCode before it is forwarded on the
	        // main thread.
	        public void run() { listener.onAdFailedToLoad( toAdMobErrorCode( errorCode ) ); }
        });
	}
	

	// ********************************* DISPLAY LISTENER METHODS ************************	
	
	/**
	 * This callback is fired when an ad is displayed.
	 */
	@Override
	public void adDisplayed(final AppLovinAd ad) {
		logger.verbose("adDisplayed");
		// Display, hide and click callbacks call the listener directly on whatever thread AppLovin
		// uses, unlike the load callbacks.
		listener.onAdOpened();
	}
	
	/**
	 * This callback is fired when an ad is hidden (closed).
	 */
	@Override
	public void adHidden(final AppLovinAd ad) {
		logger.verbose("adHidden");
		listener.onAdClosed();
	}
	
	// ********************************* CLICK LISTENER METHODS ************************	
	/**
	 * This callback is fired when an ad is clicked.
	 */
	public void adClicked(AppLovinAd ad) {
		logger.verbose("adClicked");
		// A click is reported to AdMob only as leaving the application.
		listener.onAdLeftApplication();
	}
	
	// ********************************* VIDEO PLAYBACK LISTENER METHODS ************************
    @Override
	public void videoPlaybackBegan(AppLovinAd ad) {
		logger.verbose("videoPlaybackBegan");
	}

	@Override
	public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
		logger.verbose("videoPlaybackEnded");
		
	}

	
	
	/**
	 * Removes and returns the oldest ad for the zone, or null when none is queued.
	 */
	private static AppLovinAd dequeueAd(String zoneId)
    {
        synchronized ( GLOBAL_INTERSTITIAL_ADS_LOCK )
        {
            AppLovinAd ad = null;

            Queue<AppLovinAd> preloadedInterstitials = GLOBAL_INTERSTITIAL_ADS.get( zoneId );
            if ( preloadedInterstitials != null && !preloadedInterstitials.isEmpty() )
            {
                ad = preloadedInterstitials.poll();
            }

            return ad;
        }
    }
	
	/**
	 * Creates the zone's queue on first use and appends at the tail, so dequeueAd returns ads
	 * first in, first out.
	 */
	private static void enqueueAd(AppLovinAd ad, String zoneId) {
        synchronized ( GLOBAL_INTERSTITIAL_ADS_LOCK )
        {
            Queue<AppLovinAd> preloadedInterstitials = GLOBAL_INTERSTITIAL_ADS.get( zoneId );
            if ( preloadedInterstitials == null )
            {
                preloadedInterstitials = new LinkedList<AppLovinAd>();
                GLOBAL_INTERSTITIAL_ADS.put( zoneId, preloadedInterstitials );
            }

            preloadedInterstitials.offer( ad );
        }
    }

	/**
	 * Builds the dialog reflectively through AppLovinInterstitialAd.create. On any failure it
	 * reports an internal error to the listener and returns null, which showInterstitial handles
	 * by requeuing the ad.
	 */
	private AppLovinInterstitialAdDialog createInterstitial(Context context, AppLovinSdk sdk) {
	    try {
	        Method createMethod = AppLovinInterstitialAd.class.getMethod( "create", AppLovinSdk.class, Context.class );
	        return (AppLovinInterstitialAdDialog) createMethod.invoke( null, sdk, context );
	    } catch ( Throwable th ) {
	        logger.error("Unable to create AppLovinInterstitialAd." );
	        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
	        return null;
	    }
	}
	
	/**
	 * Runs r at once when already on the main looper, otherwise posts it to UI_HANDLER to run
	 * later.
	 */
	public static void runOnUiThread(final Runnable r) {
		if ( Looper.myLooper() == Looper.getMainLooper() ) {
		    r.run();
		} else {
		    UI_HANDLER.post( r );
		}
	}

	/**
	 * 204 becomes no fill, -102 and -103 become network error, and anything else becomes internal
	 * error; e.g. failedToReceiveAd(-103) reports ERROR_CODE_NETWORK_ERROR.
	 */
	private static int toAdMobErrorCode(int appLovinErrorCode)
	{
	    if ( appLovinErrorCode == 204 ) {
	        return AdRequest.ERROR_CODE_NO_FILL;
	    } else if ( appLovinErrorCode == -103 || appLovinErrorCode == -102 ) {
	        return AdRequest.ERROR_CODE_NETWORK_ERROR;
	    } else    {
	        return AdRequest.ERROR_CODE_INTERNAL_ERROR;
	    }
	}
	

}
