/*
 * Drives the banner flow of EvvoZo in Robolectric: each case starts the example host activity,
 * calls the SDK's load, show and hide methods, and then checks the listener events the activity
 * records and the lines the backend lists for each request it answered. Results that arrive later
 * are awaited with Host.waitFor, while events the SDK sends before the call returns are asserted
 * straight away. EvvoZo keeps the session and the cached image files in static fields, and the
 * cases read, copy or clear these to set up each cache state.
 */
package com.evvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvozo.sdk.EvvoZo;

import example.ExampleActivity;
import example.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerTest
{
	@Test
	public void showBeforeLoadingLoadsAndShowsAtTheBottomAndATapOpensTheClickUrl() throws Exception
	{
		ExampleActivity activity = Host.start();
		// Showing with nothing loaded sends OnBannerNotLoaded before the call returns, then loads
		// the banner and shows it once the images are in.
		activity.evvoZo.showBannerBottom();
		assertTrue(activity.events.contains("OnBannerNotLoaded"));
		Host.waitFor(activity.events, "OnBannerDisplayed");

		ImageView banner = Host.banner(activity);
		// Masking keeps only the vertical part of the container's gravity, so the horizontal bits
		// cannot change the result.
		assertEquals(Gravity.BOTTOM, ((RelativeLayout) banner.getParent()).getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
		assertEquals(320, banner.getLayoutParams().width);
		assertEquals(50, banner.getLayoutParams().height);

		// Every backend line about an ad ends in " for <session id>", so the suffix is built once
		// and added to each expected line.
		String session = " for " + EvvoZo.session.getSessionData().getSessionID();
		List<String> answered = Host.backend().answered;
		// Host.lastAd gives the id of the newest banner ad, so this is the exact line logged for
		// its impression, in the form "impression <ad id> for <session id>".
		String impression = "impression " + Host.lastAd("banner") + session;
		Host.waitFor(answered, impression);

		// A tap opens the click URL with ACTION_VIEW, posts the click, sends OnBannerClicked and
		// takes the banner out of the layout.
		banner.performClick();
		Intent browser = Host.started(activity);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.com/banner-offer", browser.getDataString());
		Host.waitFor(answered, "click " + Host.lastAd("banner") + session);
		assertTrue(activity.events.contains("OnBannerClicked"));
		assertNull(Host.banner(activity));
		// The impression line appears once only, even after the load, the show and the click.
		assertEquals(1, Collections.frequency(answered, impression));
	}

	@Test
	public void loadedBannerShowsAtTheTopAndANewEvvoZoShowsItAgain() throws Exception
	{
		ExampleActivity activity = Host.start();
		// Loading alone sends OnBannerLoaded and shows nothing; after that, isBannerAdLoaded is
		// true.
		activity.evvoZo.loadBanner();
		Host.waitFor(activity.events, "OnBannerLoaded");
		assertTrue(activity.evvoZo.isBannerAdLoaded());

		activity.evvoZo.showBannerTop();
		// The banner is already loaded, so OnBannerDisplayed is sent before showBannerTop returns
		// and no wait is needed.
		assertTrue(activity.events.contains("OnBannerDisplayed"));
		assertEquals(Gravity.TOP, ((RelativeLayout) Host.banner(activity).getParent()).getGravity() & Gravity.VERTICAL_GRAVITY_MASK);

		// A second EvvoZo on the same activity, then one on a recreated activity, show it again in
		// place of the one before, so one hide removes it everywhere.
		new EvvoZo(activity, "demo-app");
		// The recreated activity gets its own EvvoZo through its setup, and it must already hold
		// the banner without a show call of its own.
		ExampleActivity recreated = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		assertNotNull(Host.banner(recreated));
		recreated.evvoZo.hideBanner();
		assertNull(Host.banner(recreated));
		// The hide made through the recreated activity's EvvoZo also leaves the first activity
		// with no banner.
		assertNull(Host.banner(activity));
	}

	@Test
	public void testModePostsNoImpressionOrClick() throws Exception
	{
		ExampleActivity activity = Host.start();
		// Test mode is on before the show, so neither the impression nor the tap below may reach
		// the backend.
		activity.evvoZo.enableTestMode(true);
		activity.evvoZo.showBannerBottom();
		Host.waitFor(activity.events, "OnBannerDisplayed");
		Host.banner(activity).performClick();
		String ad = Host.lastAd("banner");

		// Requests run in turn, so a post made by the tap would be answered before this load.
		activity.evvoZo.enableTestMode(false);
		activity.evvoZo.loadBanner();
		Host.waitFor(activity.events, "OnBannerLoaded");
		// No line may name the test-mode ad as an impression or a click. The trailing space keeps
		// a longer id such as ad-12 from matching ad-1.
		for (String line : Host.backend().answered)
			assertFalse(line, line.startsWith("impression " + ad + " ") || line.startsWith("click " + ad + " "));
	}

	@Test
	public void bannerStoredAlreadyShowsWithNoDownload() throws Exception
	{
		ExampleActivity activity = Host.start();
		activity.evvoZo.loadBanner();
		Host.waitFor(activity.events, "OnBannerLoaded");
		// The stored-file check reads the files under its keys' names; a later run starts with
		// nothing loaded.
		File cache = activity.getCacheDir();
		// The downloaded images are copied to cache files named after the SDK's storage keys, so
		// the show below finds them on disk.
		Files.copy(EvvoZo.bannerLandscapeImageCachedInApp.toPath(), new File(cache, "EvvoZoBannerLandscapeKey").toPath());
		Files.copy(EvvoZo.bannerPortraitImageCachedInApp.toPath(), new File(cache, "EvvoZoBannerPortraitKey").toPath());
		EvvoZo.bannerLandscapeImageCachedInApp = null;

		// Only lines answered after this point are checked, because the load above did download
		// the files.
		int answered = Host.backend().answered.size();
		activity.evvoZo.showBannerBottom();
		Host.waitFor(activity.events, "OnBannerDisplayed");
		// A line starting "file " is the backend's record of a served creative, so none may appear
		// after the show.
		for (String line : Host.backend().answered.subList(answered, Host.backend().answered.size()))
			assertFalse(line, line.startsWith("file "));
	}

	@Test
	public void imageGoneFromTheCacheSendsOnBannerErrorAndShowsNoBanner() throws Exception
	{
		ExampleActivity activity = Host.start();
		activity.evvoZo.loadBanner();
		Host.waitFor(activity.events, "OnBannerLoaded");
		// Android may clear an app's cache directory at any time.
		EvvoZo.bannerPortraitImageCachedInApp.delete();

		// With the portrait image gone, the show sends OnBannerError at once and adds no banner
		// view.
		activity.evvoZo.showBannerBottom();
		assertTrue(activity.events.contains("OnBannerError"));
		assertNull(Host.banner(activity));
	}

	@Test
	public void refusedAdReplySendsOnBannerError() throws Exception
	{
		ExampleActivity activity = Host.start();
		Host.endSessionOnBackend();
		activity.evvoZo.loadBanner();
		Host.waitFor(activity.events, "OnBannerError");
		// This matches the backend's refusal line, "refused <path>: Unknown session <id>", so the
		// ad request carried the session id ended.
		assertTrue(Host.backend().answered.contains("refused /sdk/ad: Unknown session ended"));
	}

	@Test
	public void bannerIsCentredWhenNarrowerThan90PercentElseStretchedAndFitsItsOrientationsImage() throws Exception
	{
		ExampleActivity activity = Host.start();
		// The 90% rule in numbers: 320 is below 540 (90% of 600), so the banner keeps its width.
		// It is above 306 (90% of 340), so it is stretched to 340 and its height becomes 50 x 340
		// / 320, about 53.
		activity.evvoZo.loadBanner();
		Host.waitFor(activity.events, "OnBannerLoaded");

		// Portrait 320x50 on a 600 px wide screen: centred at its own size.
		assertBox(activity, "w600dp-h900dp-port", 320, 50, 140);
		// On a 340 px screen it is wider than 90%: stretched to 340, keeping its ratio.
		assertBox(activity, "w340dp-h600dp-port", 340, 53, 0);
		// Landscape: the 728x90 landscape image, centred on the 800 px screen.
		assertBox(activity, "w800dp-h400dp-land", 728, 90, 36);
		activity.evvoZo.hideBanner();
	}

	/**
	 * Applies the qualifiers, shows the banner again and reads its layout params. Each assert
	 * message names the qualifiers, so a failure shows which screen it was on. The left margin is
	 * the centring offset: (600 - 320) / 2 = 140, and (800 - 728) / 2 = 36.
	 */
	private static void assertBox(ExampleActivity activity, String qualifiers, int width, int height, int leftMargin)
	{
		RuntimeEnvironment.setQualifiers(qualifiers);
		activity.evvoZo.showBannerBottom();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Host.banner(activity).getLayoutParams();
		assertEquals(qualifiers, width, params.width);
		assertEquals(qualifiers, height, params.height);
		assertEquals(qualifiers, leftMargin, params.leftMargin);
	}
}
