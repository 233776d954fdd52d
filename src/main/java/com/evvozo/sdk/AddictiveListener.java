/*
 * Declares the no-argument callbacks the SDK raises for session, fullscreen, banner, native and
 * video events; EvvoZo forwards each to one registered listener, by default the main activity.
 */
package com.evvozo.sdk;

/**
 * Addictive Listener
 * Listener to send the events from the SDK
 */
public interface AddictiveListener {
	void OnSessionStarted();
	/**
	 * Raised when startSession fails its checks, and by any ad call made before a session exists.
	 */
	void OnSessionError();

	void OnFullscreenLoaded();
	void OnFullscreenNotLoaded();
	void OnFullscreenDisplayed();
	void OnFullscreenClosed();
	void OnFullscreenClicked();
	void OnFullscreenError();

	void OnBannerLoaded();
	void OnBannerNotLoaded();
	void OnBannerDisplayed();
	void OnBannerClicked();
	void OnBannerError();

	void OnNativeAdLoaded();
	void OnNativeAdDisplayed();
	void OnNativeAdClicked();
	void OnNativeAdError();

	void OnVideoLoaded();
	void OnVideoNotLoaded();
	void OnVideoDisplayed();
	void OnVideoClosed();
	void OnVideoFinished();
	void OnEndCardLoaded();
	void OnEndCardDisplayed();
	void OnEndCardClicked();
	void OnEndCardClosed();
	void OnVideoError();
}
