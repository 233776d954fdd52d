/*
 * Covers the fullscreen ad in Robolectric. A show opens AddictiveActivity, whose first child view
 * holds the image and whose second closes the ad, and the cases click these views and then check
 * listener events and the backend's answered lines. The portrait and landscape creatives have
 * different solid colours, so assertImage tells which one is on screen by its centre pixel. As in
 * the banner cases, the cached image files are static fields on EvvoZo that the cases copy, clear
 * or delete to set up the cache.
 */
package com.evvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.evvozo.sdk.AddictiveActivity;
import com.evvozo.sdk.EvvoZo;

import example.ExampleActivity;
import example.Host;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FullscreenTest
{
	@Test
	public void loadedFullscreenShowsThePortraitImageClosesAndOpensTheClickUrlOnTap() throws Exception
	{
		ExampleActivity activity = Host.start();
		activity.evvoZo.loadFullscreen();
		Host.waitFor(activity.events, "OnFullscreenLoaded");
		assertTrue(activity.evvoZo.isFullscreenAdLoaded());

		activity.evvoZo.showFullscreen();
		assertTrue(activity.events.contains("OnFullscreenDisplayed"));
		AddictiveActivity ad = Host.adActivity(activity);
		// The default test screen is portrait, so the portrait creative's colour is expected.
		assertImage(ad, 0xFF8E24AA);
		assertNotNull(((ImageView) Host.adView(ad, 1)).getDrawable());
		String session = " for " + EvvoZo.session.getSessionData().getSessionID();
		Host.waitFor(Host.backend().answered, "impression " + Host.lastAd("fullscreen") + session);

		// Tapping the second view finishes the ad activity and sends OnFullscreenClosed.
		Host.adView(ad, 1).performClick();
		assertTrue(ad.isFinishing());
		assertTrue(activity.events.contains("OnFullscreenClosed"));

		// A later show opens a new AddictiveActivity. Tapping its image opens the click URL from
		// that activity, posts the click, sends OnFullscreenClicked and finishes the activity.
		activity.evvoZo.showFullscreen();
		ad = Host.adActivity(activity);
		Host.adView(ad, 0).performClick();
		assertEquals("https://example.com/fullscreen-offer", Host.started(ad).getDataString());
		Host.waitFor(Host.backend().answered, "click " + Host.lastAd("fullscreen") + session);
		assertTrue(activity.events.contains("OnFullscreenClicked"));
		assertTrue(ad.isFinishing());
	}

	@Test
	@Config(qualifiers = "w480dp-h320dp-land")
	public void showBeforeLoadingLoadsThenShowsTheLandscapeImageAndHideClosesIt() throws Exception
	{
		// The landscape qualifiers are in force from the start, so the show has to pick the
		// landscape image and its colour.
		ExampleActivity activity = Host.start();
		activity.evvoZo.showFullscreen();
		// OnFullscreenNotLoaded is sent before showFullscreen returns; the load then runs, and the
		// ad opens once it is ready.
		assertTrue(activity.events.contains("OnFullscreenNotLoaded"));
		Host.waitFor(activity.events, "OnFullscreenDisplayed");

		AddictiveActivity ad = Host.adActivity(activity);
		assertImage(ad, 0xFFFB8C00);
		activity.evvoZo.hideFullscreen();
		assertTrue(ad.isFinishing());
		// Hiding finishes the ad activity and also clears the static AddictiveActivity.instance.
		assertNull(AddictiveActivity.instance);
	}

	@Test
	public void fullscreenStoredAlreadyShows() throws Exception
	{
		ExampleActivity activity = Host.start();
		activity.evvoZo.loadFullscreen();
		Host.waitFor(activity.events, "OnFullscreenLoaded");
		// The stored-file check reads the files under its keys' names; a later run starts with
		// nothing loaded.
		File cache = activity.getCacheDir();
		Files.copy(EvvoZo.fullscreenLandscapeImageCachedInApp.toPath(), new File(cache, "EvvoZoFullscreenLandscapeKey").toPath());
		Files.copy(EvvoZo.fullscreenPortraitImageCachedInApp.toPath(), new File(cache, "EvvoZoFullscreenPortraitKey").toPath());
		// The portrait colour must still appear, now read from the copy stored under its key.
		EvvoZo.fullscreenLandscapeImageCachedInApp = null;

		activity.evvoZo.showFullscreen();
		Host.waitFor(activity.events, "OnFullscreenDisplayed");
		AddictiveActivity ad = Host.adActivity(activity);
		assertImage(ad, 0xFF8E24AA);
		Host.adView(ad, 1).performClick();
	}

	@Test
	public void imageGoneFromTheCacheShowsNoImageAndTheCloseButtonStillCloses() throws Exception
	{
		ExampleActivity activity = Host.start();
		activity.evvoZo.loadFullscreen();
		Host.waitFor(activity.events, "OnFullscreenLoaded");
		// Android may clear an app's cache directory at any time.
		EvvoZo.fullscreenPortraitImageCachedInApp.delete();

		activity.evvoZo.showFullscreen();
		AddictiveActivity ad = Host.adActivity(activity);
		// With the portrait file deleted, the image view still holds a BitmapDrawable, but its
		// bitmap is null, and the close view must still work.
		assertNull(((BitmapDrawable) ((ImageView) Host.adView(ad, 0)).getDrawable()).getBitmap());
		Host.adView(ad, 1).performClick();
		assertTrue(activity.events.contains("OnFullscreenClosed"));
	}

	/**
	 * The ad's image fills the screen and has the creative's colour.
	 */
	private static void assertImage(AddictiveActivity ad, int color)
	{
		// Both sides must match the display's pixel size, so the image is scaled to the screen
		// rather than shown at its source size. The colour is sampled at the centre, for example
		// pixel (240, 160) on a 480x320 screen.
		Bitmap image = ((BitmapDrawable) ((ImageView) Host.adView(ad, 0)).getDrawable()).getBitmap();
		assertEquals(ad.getResources().getDisplayMetrics().widthPixels, image.getWidth());
		assertEquals(ad.getResources().getDisplayMetrics().heightPixels, image.getHeight());
		assertEquals(color, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
	}
}
