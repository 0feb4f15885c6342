/*
 * Wraps a MoPub banner as an AdNetworkStandard. A horizontal LinearLayout is built once in the
 * constructor and is the view handed to callers, and each loadRequest swaps a new MoPubView into
 * it. Results come back through the inner ListenerAdapter, which clears isLoading, records the
 * concrete network, resets the shared StandardMediationInfo and forwards events to the registered
 * AdNetworkStandardListener. Callbacks that arrive while no listener is set are only logged, so
 * setListener belongs before loadRequest.
 */
package com.lormeren.smartads.adnetwork.standard.networks;

import android.app.Activity;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.adnetwork.AdNetworkRequestError;
import com.lormeren.smartads.adnetwork.standard.AdNetworkStandard;
import com.lormeren.smartads.adnetwork.standard.StandardMediationInfo;
import com.lormeren.smartads.adremote.model.NetworkType;
import com.lormeren.smartads.helper.MediationHelper;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MoPubStandard implements AdNetworkStandard {

	private final Logger logger = Logger.getLogger("SmartAds", this.getClass().getName());
	
	private AdNetworkStandardListener listener;
	/**
	 * Container returned by getView; it outlives each MoPubView, so callers can attach it once
	 * while banners are replaced inside it.
	 */
	private LinearLayout view;
	/**
	 * Banner from the latest loadRequest; null until the first call, which is why destroy and
	 * getSize check it.
	 */
	private MoPubView ad;
	private String adUnitID;
	private int waterfallLevel;
	private boolean isLoading;
	/**
	 * Null until the first successful load; written only in onBannerLoaded.
	 */
	private NetworkType concreteAdNetworkType;
	private boolean hasBeenShown;

	/**
	 * The activity here is used only for the container; banners are created with AdManager's
	 * activity in loadRequest.
	 */
	public MoPubStandard(String adUnitID, Activity activity) {
		logger.verbose("Creating MoPubStandard - [adUnitID = %s]", adUnitID);
		this.adUnitID = adUnitID;
		this.view = new LinearLayout(activity);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		view.setOrientation(LinearLayout.HORIZONTAL);
	}

	@Override
	public void loadRequest() {
		log("loadRequest");

		// Each call builds a fresh MoPubView with its own listener, using AdManager's activity,
		// after destroying and removing the one before. The banner joins the container only in
		// onBannerLoaded.
		if (this.ad != null) {
			ad.destroy();
			view.removeView(ad);
		}
		isLoading = true;
		ad = new MoPubView(AdManager.instance().getActivity());
		ad.setAdUnitId(adUnitID);
		ad.setBannerAdListener(new ListenerAdapter());
		ad.loadAd();
	}

	@Override
	public boolean hasBeenShown() {
		return hasBeenShown;
	}

	@Override
	public void setHasBeenShown(boolean hasBeenShown) {
		this.hasBeenShown = hasBeenShown;
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void destroy() {
		log("destroy");
		if (this.ad != null) {
			ad.destroy();
		}
	}

	@Override
	public boolean isLoading() {
		return isLoading;
	}

	@Override
	public String getTag() {
		return adUnitID;
	}

	@Override
	public NetworkType getDefinedAdNetworkType() {
		return NetworkType.MOPUB;
	}

	@Override
	public NetworkType getConcreteAdNetworkType() {
		return concreteAdNetworkType;
	}

	@Override
	public void setListener(AdNetworkStandardListener listener) {
		this.listener = listener;
	}
	
	@Override
	public int getWaterfallLevel() {
		return waterfallLevel;
	}
	
	@Override
	public void setWaterfallLevel(int waterfallLevel) {
		this.waterfallLevel = waterfallLevel;
	}
	
	@Override
	public RectF getSize() {
		RectF sizeRect;
		if (ad != null) {
			// The RectF spans the ad's width and height from its left and top. Before the first
			// load the rect is all zero.
			sizeRect = new RectF(ad.getLeft(), ad.getTop(), ad.getLeft() + ad.getAdWidth(), ad.getTop() + ad.getAdHeight());
		} else {
			sizeRect = new RectF();
		}
		
		return sizeRect;
	}

	@Override
	public View getView() {
		return view;
	}
	
	private void log(String message) {
		// The message becomes part of the format string, so it must not itself contain a % sign.
		logger.verbose(message + " - [placement = %s] [waterfallLevel = %s]", 
				adUnitID, waterfallLevel);
	}
	
	/**
	 * A new instance is attached to each MoPubView in loadRequest; its callbacks read and write
	 * the outer wrapper's fields.
	 */
	private class ListenerAdapter implements MoPubView.BannerAdListener {

		@Override
		public void onBannerLoaded(MoPubView banner) {
			log("onBannerLoaded");
			// A repeated onBannerLoaded for a banner already in the container returns early, so
			// the listener is not told twice and isLoading is left as it is.
			if (banner.getParent() != null && banner.getParent() == view) {
				logger.warn("onBannerLoaded - " +
						"Banner loaded aleady added to the view. Duplicated onBannerLoaded. Returning...");
				return;
			}

			// A banner attached to another parent is detached first, because ViewGroup.addView
			// throws for a child that already has a parent.
			if (banner.getParent() != null && banner.getParent() != view) {
				logger.warn("onBannerLoaded - " +
						"Banner loaded already has a parent. Removing it... [parent = %s]", banner.getParent());
				((ViewGroup) banner.getParent()).removeView(banner);
			}
			
			view.addView(banner);
			
			// The concrete network is looked up from MOPUB through MediationHelper, and the shared
			// mediation info is reset before the listener hears of the load.
			concreteAdNetworkType = MediationHelper.getStandardConcreteNetwork(getDefinedAdNetworkType());
			StandardMediationInfo.instance().reset();
			isLoading = false;
			
			if (listener != null) {
				listener.onAdLoaded(MoPubStandard.this);
			}
		}

		@Override
		public void onBannerFailed(MoPubView banner, MoPubErrorCode error) {
			logger.verbose("onBannerFailed - [adUnitID = %s] [waterfallLevel = %s] [error message = %s]", 
					adUnitID, waterfallLevel, error.toString());
			
			isLoading = false;
			// The failed banner was never added to the container; it is destroyed but stays
			// referenced until the next loadRequest replaces it.
			ad.destroy();
			
			if (listener != null) {
				listener.onAdFailedToLoad(MoPubStandard.this, toAdRequestError(error));
			}
		}

		@Override
		public void onBannerClicked(MoPubView banner) {
			logger.verbose("onBannerClicked");
			
			// A click also clears isLoading and reaches the listener as onAdOpened.
			isLoading = false;
			if (listener != null) {
				listener.onAdOpened(MoPubStandard.this);
			}
		}

		@Override
		public void onBannerExpanded(MoPubView banner) {
			logger.verbose("onBannerExpanded");
		}

		@Override
		public void onBannerCollapsed(MoPubView banner) {
			logger.verbose("onBannerCollapsed");
		}
	}
	
	/**
	 * NO_FILL maps to the NO_FILL type with a fixed label; every other MoPubErrorCode becomes
	 * OTHER carrying error.toString() as its message.
	 */
	private AdNetworkRequestError toAdRequestError(MoPubErrorCode error) {
		
		AdNetworkRequestError adError;
		if (error == MoPubErrorCode.NO_FILL) {
			adError = new AdNetworkRequestError(AdNetworkRequestError.AdNetworkRequestErrorType.NO_FILL, "No Fill");
		} else {
			adError = new AdNetworkRequestError(AdNetworkRequestError.AdNetworkRequestErrorType.OTHER, error.toString());
		}
		
		return adError;
	}
}
