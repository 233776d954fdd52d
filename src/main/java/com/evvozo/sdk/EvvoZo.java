package com.evvozo.sdk;

import android.app.Activity;

import com.evvozo.banner.AddictiveBanner;
import com.evvozo.fullscreen.AddictiveFullscreen;
import com.evvozo.nativeads.AddictiveNativeAd;
import com.evvozo.session.AddictiveSession;
import com.evvozo.util.AddictiveLog;
import com.evvozo.util.DeviceInfo;
import com.evvozo.video.AddictiveVideo;

import java.io.File;

/**
 * Addictive Ads class.
 * Main class to use the SDK.
 */

public class EvvoZo implements AddictiveListener {
	/**
	 * All state is static, so the most recently constructed instance sets the activity, the app ID
	 * and the instance for the whole SDK.
	 */
	public static Activity mainActivity = null; //mainActivity is the activity passed when the SDK is created
	public static String appID = null; //application ID
	public static boolean testMode = false; //true if test mode is enabled. False otherwise
	public static String sdkName = "android"; //SDK name
	public static String sdkVersion = "0.1.0"; //SDK version
	public static EvvoZo instance = null; //Instance of addictive ads class
	public static AddictiveSession session = null; //EvvoZo session class to generate and store user session
	public static AddictiveVideo videoAd = null; //EvvoZo video class to manage (load, display, hide) video ads
	private static AddictiveFullscreen fullscreenAd = null; //EvvoZo fullscreen class to manage (load, display, hide) fullscreen ads
	private static AddictiveBanner bannerAd = null; //EvvoZo banner class to manage (load, display, hide) banner ads
	private static AddictiveNativeAd nativeAd = null; //EvvoZo native class to manage (load, display, hide) native ads
	private static AddictiveListener listener = null; //Addictive listener to talk with main activity
	private boolean isBannerAdLoaded = false;
	private boolean isFullscreenAdLoaded = false;
	private boolean isVideoAdLoaded = false;
	private boolean appRunsInEmulator = false; //True if the app runs in an emulator. False otherwise
	private static boolean isBannerAdDisplayed = false; //True if there is a banner ad unit displayed (visible, not first loaded)
	public static File bannerPortraitImageCachedInApp = null;
	public static File bannerLandscapeImageCachedInApp = null;
	public static File fullscreenPortraitImageCachedInApp = null;
	public static File fullscreenLandscapeImageCachedInApp = null;
	public static File videoFileCachedInApp = null;
	public static File endCardPortraitImageCachedInApp = null;
	public static File endCardLandscapeImageCachedInApp = null;
	public enum BannerPosition {
		TOP,
		BOTTOM,
	}
	/**
	 * Constructor of the addictive ad class.
	 * @param activity The main activity called when the app opens
	 * @param identifier The application ID
	 */
    public EvvoZo(Activity activity, String identifier) {
        mainActivity = activity;
        appID = identifier;
	    instance = this;

        // An activity that implements AddictiveListener receives events by default. addListener
        // replaces it.
        if (mainActivity instanceof AddictiveListener) {
	        listener = (AddictiveListener) mainActivity;
	    }

        // The banner reference and its visible flag are static, so they outlive earlier instances.
        // A new instance, for example one made for a recreated activity, shows again a banner that
        // was visible before.
        if (bannerAd != null && isBannerAdDisplayed)
        	bannerAd.show();

	    DeviceInfo.getGoogleAdvertisingID();
    }

	/**
	 * Creates the class of Addictive Ads setting the SDK name and version
	 * @param activity Main activity called when the app opens
	 * @param identifier The application ID
	 * @param sdk Name of the SDK
	 * @param version Version of the SDK
	 * @return The new created Addictive Ads instance
	 */
	public static EvvoZo create(Activity activity, String identifier, String sdk, String version) {
		// The name and version are set before construction, so they are in place when the
		// constructor runs.
		sdkName = sdk;
		sdkVersion = version;
		return new EvvoZo(activity, identifier);
	}

	/**
	 * Checks if the app is ready to start a session. Master activity can't be null and application ID must not be null nor empty ('')
	 * @return True if session can start. False otherwise
	 */
	private boolean canStartSession() {
		// The checks run in order. The first one that fails logs its reason and stops the rest.
		if (mainActivity == null){
			AddictiveLog.Error("Main activity is null");
			return false;
		}
		if (appID == null || appID.isEmpty()){
			AddictiveLog.Error("App ID is null");
			return false;
		}

		if (!DeviceInfo.isPermissionAvailable("android.permission.ACCESS_NETWORK_STATE")) {
			AddictiveLog.Error("Permission ACCESS_NETWORK_STATE not found");
			return false;
		}

		if (!DeviceInfo.isPermissionAvailable("android.permission.INTERNET")) {
			AddictiveLog.Error("Permission INTERNET not found");
			return false;
		}

		return true;
	}

	/**
	 * Starts a session only if other session is not already started. It can only start if required parameters (read canStartSession doc)
	 * is OK.
	 */
	public void startSession(){
		if (canStartSession()) {
			// A non-null session means one is already running. A repeat call keeps it and only
			// sends OnSessionStarted again. The ad references are cleared only on a fresh start.
			if (session == null) {
				bannerAd = null;
				nativeAd = null;
				fullscreenAd = null;
				videoAd = null;

				// The emulator flag is set only here. Before the first successful start it is
				// false, so enableTestMode is not blocked yet.
				appRunsInEmulator = DeviceInfo.isTheAppRunningOnSimulator();
				session = new AddictiveSession();
			} else {
				OnSessionStarted();
				AddictiveLog.Warning("Session already started");
			}
		} else {
			// When a check fails, the session is cleared, so every later ad call reports
			// OnSessionError until a start succeeds.
			session = null;
			OnSessionError();
			AddictiveLog.Warning("Session could not start");
		}
	}

	public void printDebugInfo(){
		DeviceInfo.printDebugInfo();
	}

	/**
	 * Enable the SDK test mode. Only works if the app runs on a real device.
	 * @param testModeOn True if test mode on. False otherwise
	 */
	public void enableTestMode(boolean testModeOn){
		// Outside of an emulator this always takes the value passed in.
		if (!appRunsInEmulator)
			testMode = testModeOn;
	}

	/**
	 * Loads a new fullscreen ad
	 */
	public void loadFullscreen(){
		if (session == null) {
			OnSessionError();
			AddictiveLog.Warning("Session not started");
		} else {
			fullscreenAd = new AddictiveFullscreen(false);
		}
	}

	/**
	 * Display the fullscreen ad loaded before.
	 * If the fullscreen ad is not loaded, then it will load and then show it.
	 */
	public void showFullscreen(){
		if (session == null) {
			OnSessionError();
			AddictiveLog.Warning("Session not started");
		} else {
			if (isFullscreenAdLoaded()) {
				// Every ad type is hidden first, this fullscreen included, so that only one ad is
				// on screen at a time.
				hideBanner();
				hideFullscreen();
				hideNative();
				hideVideo();
				// The ad is handed to AddictiveActivity before show() is called.
				AddictiveActivity.addictiveFullscreen = fullscreenAd;
				fullscreenAd.show();
			} else {
				OnFullscreenNotLoaded();
				AddictiveLog.Warning("Fullscreen Ad not loaded yet");
				// The true argument, unlike the false used in loadFullscreen, marks this as the
				// load-and-show path described above.
				fullscreenAd = new AddictiveFullscreen(true);
			}
		}
	}

	/**
	 * Hides the fullscreen ad (if it is shown)
	 */
	public void hideFullscreen(){
		if (session == null) {
			OnSessionError();
			AddictiveLog.Warning("Session not started");
		} else {
			if (fullscreenAd != null)
				fullscreenAd.hide();
		}
	}

	/**
	 * Check if the fullscreen ad was previously loaded
	 * @return True if the fullscreen ad was loaded. False otherwise
	 */
	public boolean isFullscreenAdLoaded(){
		// Without a session this returns the value stored by the last check made with a session,
		// and also sends OnSessionError.
		if (session == null) {
			OnSessionError();
			AddictiveLog.Warning("Session not started");
		} else {
			if (fullscreenAd != null) {
				// An ad counts as loaded only once both the portrait and the landscape images are
				// cached.
				if (fullscreenLandscapeImageCachedInApp != null && fullscreenPortraitImageCachedInApp != null)
					isFullscreenAdLoaded = true;
				else
					isFullscreenAdLoaded = false;
			} else {
				isFullscreenAdLoaded = false;
			}
		}
		return isFullscreenAdLoaded;
	}

	/**
	 * Loads a new banner ad
	 */
	public void loadBanner(){
		if (session == null) {
			OnSessionError();
			AddictiveLog.Warning("Session not started");
		} else {
			// A loaded banner starts at the bottom. The position is set again when it is shown.
			bannerAd = new AddictiveBanner(false, BannerPosition.BOTTOM);
		}
	}

	/**
	 * Show on the top of the screen a banner ad loaded before.
	 * If the banner ad is not loaded, then it will load and then show a top banner.
	 */
	public void showBannerTop(){
		showBanner(BannerPosition.TOP);
	}

	/**
	 * Show on the bottom of the screen a banner ad loaded before.
	 * If the banner ad is not loaded, then it will load and then show a bottom banner.
	 */
	public void showBannerBottom(){
		showBanner(BannerPosition.BOTTOM);
	}

	/**
	 * Show a banner ad loaded before.
	 * If the banner ad is not loaded, then it will load and then show it.
	 */
	public void showBanner(BannerPosition bannerPosition){
		if (session == null) {
			OnSessionError();
			AddictiveLog.Warning("Session not started");
		} else {
			if (isBannerAdLoaded()) {
				// hideBanner clears isBannerAdDisplayed, so the flag must be set after this hide and
				// not before.
				hideBanner();
				hideFullscreen();
				hideNative();
				hideVideo();
				// This marks a banner as visible, which the constructor reads to show it again.
				isBannerAdDisplayed = true;
				bannerAd.setBannerPosition(bannerPosition);
				bannerAd.show();
			} else {
				OnBannerNotLoaded();
				AddictiveLog.Warning("Banner Ad not loaded yet");
				bannerAd = new AddictiveBanner(true, bannerPosition);
			}
		}
	}

	/**
	 * Hides the banner ad (if it is shown)
	 */
	public void hideBanner(){
		if (session == null) {
			OnSessionError();
			AddictiveLog.Warning("Session not started");
		} else {
			if (bannerAd != null)
			{
				bannerAd.hide();
				// The flag is cleared only when a banner object exists to hide.
				isBannerAdDisplayed = false;
			}
		}
	}

	/**
	 * Check if the banner ad was previously loaded
	 * @return True if the banner ad was loaded. False otherwise
	 */
	public boolean isBannerAdLoaded(){
		if (session == null) {
			OnSessionError();
			AddictiveLog.Warning("Session not started");
		} else {
			if (bannerAd != null) {
				if (bannerLandscapeImageCachedInApp != null && bannerPortraitImageCachedInApp != null)
					isBannerAdLoaded = true;
				else
					isBannerAdLoaded = false;
			} else {
				isBannerAdLoaded = false;
			}
		}
		return isBannerAdLoaded;
	}

	/**
	 * Hides any displayed ad and opens a native ad.
	 */
	public void openLink(){
		if (session == null) {
			OnSessionError();
			AddictiveLog.Warning("Session not started");
		} else {
			hideBanner();
			hideFullscreen();
			hideVideo();
			hideNative();
			// A new native ad object replaces any previous one on each call.
			nativeAd = new AddictiveNativeAd(true);
		}
	}

	/**
	 * Hides the native ad (if it is shown)
	 */
	public void hideNative(){
		if (session == null) {
			OnSessionError();
			AddictiveLog.Warning("Session not started");
		} else {
			if (nativeAd != null)
				nativeAd.hide();
		}
	}

	/**
	 * Loads a new video ad
	 */
	public void loadVideo(){
		if (session == null) {
			OnSessionError();
			AddictiveLog.Warning("Session not started");
		} else {
			videoAd = new AddictiveVideo(false);
		}
	}

	/**
	 * Display the video ad loaded before.
	 * If the video ad is not loaded, then it will load and then show it.
	 */
	public void showVideo(){
		if (session == null) {
			OnSessionError();
			AddictiveLog.Warning("Session not started");
		} else {
			if (isVideoAdLoaded()) {
				hideBanner();
				hideFullscreen();
				hideNative();
				hideVideo();
				AddictiveActivity.addictiveVideo = videoAd;
				videoAd.show();
			} else {
				OnVideoNotLoaded();
				AddictiveLog.Warning("Video Ad not loaded yet");
				videoAd = new AddictiveVideo(true);
			}
		}
	}

	/**
	 * Hides the video ad (if it is shown)
	 */
	public void hideVideo(){
		if (session == null) {
			OnSessionError();
			AddictiveLog.Warning("Session not started");
		} else {
			if (videoAd != null)
				videoAd.hide();
		}
	}

	/**
	 * Check if the video ad was previously loaded
	 * @return True if the video ad was loaded. False otherwise
	 */
	public boolean isVideoAdLoaded(){
		if (session == null) {
			OnSessionError();
			AddictiveLog.Warning("Session not started");
		} else {
			if (videoAd != null) {
				// A video counts as loaded only when the video file and both end card images are
				// cached.
				if (videoFileCachedInApp != null &&
						endCardLandscapeImageCachedInApp != null &&
						endCardPortraitImageCachedInApp != null)
					isVideoAdLoaded = true;
				else
					isVideoAdLoaded = false;
			} else {
				isVideoAdLoaded = false;
			}
		}
		return isVideoAdLoaded;
	}

    /**
     * Adds a new listener to get the events from the SDK
     * @param addictiveListener The new AddictiveListener interface where callbacks will be received
     * @see AddictiveListener
     */
    public void addListener(AddictiveListener addictiveListener){
        // Only one listener is kept. This replaces any earlier one, including the main activity.
        listener = addictiveListener;
    }

	/**
	 * Removes the current listener set before from the EvvoZo SDK
	 */
	public void removeListener(){
		listener = null;
	}

	/**
	 * Every callback below forwards to the current listener and does nothing when none is set.
	 */
	@Override
	public void OnSessionStarted() {
		if (listener != null)
			listener.OnSessionStarted();
	}

	@Override
	public void OnSessionError() {
		if (listener != null)
			listener.OnSessionError();
	}

	@Override
	public void OnFullscreenLoaded() {
		if (listener != null)
			listener.OnFullscreenLoaded();
	}

	@Override
	public void OnFullscreenNotLoaded() {
		if (listener != null)
			listener.OnFullscreenNotLoaded();
	}

	@Override
	public void OnFullscreenDisplayed() {
		if (listener != null)
			listener.OnFullscreenDisplayed();
	}

	@Override
	public void OnFullscreenClosed() {
		if (listener != null)
			listener.OnFullscreenClosed();
	}

	@Override
	public void OnFullscreenClicked() {
		if (listener != null)
			listener.OnFullscreenClicked();
	}

	@Override
	public void OnFullscreenError() {
		if (listener != null)
			listener.OnFullscreenError();
	}

	@Override
	public void OnBannerLoaded() {
		if (listener != null)
			listener.OnBannerLoaded();
	}

	@Override
	public void OnBannerNotLoaded() {
		if (listener != null)
			listener.OnBannerNotLoaded();
	}

	@Override
	public void OnBannerDisplayed() {
		if (listener != null)
			listener.OnBannerDisplayed();
	}

	@Override
	public void OnBannerClicked() {
		if (listener != null)
			listener.OnBannerClicked();
	}

	@Override
	public void OnBannerError() {
		if (listener != null)
			listener.OnBannerError();
	}

	@Override
	public void OnNativeAdLoaded() {
		if (listener != null)
			listener.OnNativeAdLoaded();
	}

	@Override
	public void OnNativeAdDisplayed() {
		if (listener != null)
			listener.OnNativeAdDisplayed();
	}

	@Override
	public void OnNativeAdClicked() {
		if (listener != null)
			listener.OnNativeAdClicked();
	}

	@Override
	public void OnNativeAdError() {
		if (listener != null)
			listener.OnNativeAdError();
	}

	@Override
	public void OnVideoLoaded() {
		if (listener != null)
			listener.OnVideoLoaded();
	}

	@Override
	public void OnVideoNotLoaded() {
		if (listener != null)
			listener.OnVideoNotLoaded();
	}

	@Override
	public void OnVideoDisplayed() {
		if (listener != null)
			listener.OnVideoDisplayed();
	}

	@Override
	public void OnVideoClosed() {
		if (listener != null)
			listener.OnVideoClosed();
	}

	@Override
	public void OnVideoFinished() {
		if (listener != null)
			listener.OnVideoFinished();
	}

	@Override
	public void OnEndCardLoaded() {
		if (listener != null)
			listener.OnEndCardLoaded();
	}

	@Override
	public void OnEndCardDisplayed() {
		if (listener != null)
			listener.OnEndCardDisplayed();
	}

	@Override
	public void OnEndCardClicked() {
		if (listener != null)
			listener.OnEndCardClicked();
	}

	@Override
	public void OnEndCardClosed() {
		if (listener != null)
			listener.OnEndCardClosed();
	}

	@Override
	public void OnVideoError() {
		if (listener != null)
			listener.OnVideoError();
	}
}
