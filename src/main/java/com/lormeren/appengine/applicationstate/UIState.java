/*
 * Holds two UI flags, whether a banner can be shown and whether fullscreen interception is
 * possible; both are false until set.
 */
package com.lormeren.appengine.applicationstate;

public class UIState {
	private boolean bannerCanBeShown;
	private boolean fullscreenInterceptionPossible;

	public void setBannerCanBeShown(boolean bannerCanBeShown) {
		this.bannerCanBeShown = bannerCanBeShown;
	}

	public void setFullscreenInterceptionPossible(boolean fullscreenInterceptionPossible) {
		this.fullscreenInterceptionPossible = fullscreenInterceptionPossible;
	}
}
