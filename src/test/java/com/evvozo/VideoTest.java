/*
 * Covers the video ad in Robolectric. A load downloads the video file, and a show opens
 * AddictiveActivity with a VideoView as its first child. Robolectric does not play media, so the
 * cases call the shadow's completion or error listener by hand. After completion, the first child
 * becomes an ImageView end card and the second child closes the ad.
 */
package com.evvozo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.widget.ImageView;
import android.widget.VideoView;

import com.evvozo.sdk.AddictiveActivity;
import com.evvozo.sdk.EvvoZo;

import example.ExampleActivity;
import example.Host;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTest
{
	@Test
	public void loadedVideoPlaysTheDownloadedFileThenItsEndCardOpensTheClickUrlOnTap() throws Exception
	{
		ExampleActivity activity = Host.start();
		activity.evvoZo.loadVideo();
		Host.waitFor(activity.events, "OnVideoLoaded");
		assertTrue(activity.evvoZo.isVideoAdLoaded());
		// The cached file must match, byte for byte, the creative read from its source path
		// relative to the working directory.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/creatives/video.mp4")), Files.readAllBytes(EvvoZo.videoFileCachedInApp.toPath()));

		activity.evvoZo.showVideo();
		assertTrue(activity.events.contains("OnVideoDisplayed"));
		AddictiveActivity ad = Host.adActivity(activity);
		VideoView video = (VideoView) Host.adView(ad, 0);
		// The VideoView plays the cached file through its file URI.
		assertEquals(Uri.fromFile(EvvoZo.videoFileCachedInApp).toString(), shadowOf(video).getVideoURIString());
		String session = " for " + EvvoZo.session.getSessionData().getSessionID();
		Host.waitFor(Host.backend().answered, "impression " + Host.lastAd("video") + session);

		// The shadow only records the listener, so the case calls it directly, passing null for
		// the media player.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(activity.events.contains("OnVideoFinished"));
		assertTrue(activity.events.contains("OnEndCardDisplayed"));
		// Tapping the end card opens the click URL from the ad activity, posts the click, sends
		// OnEndCardClicked and finishes the activity.
		Host.adView(ad, 0).performClick();
		assertEquals("https://example.com/video-offer", Host.started(ad).getDataString());
		Host.waitFor(Host.backend().answered, "click " + Host.lastAd("video") + session);
		assertTrue(activity.events.contains("OnEndCardClicked"));
		assertTrue(ad.isFinishing());
	}

	@Test
	public void showBeforeLoadingShowsTheVideoItsEndCardClosesAndAPlaybackErrorCloses() throws Exception
	{
		ExampleActivity activity = Host.start();
		activity.evvoZo.showVideo();
		assertTrue(activity.events.contains("OnVideoNotLoaded"));
		Host.waitFor(activity.events, "OnVideoDisplayed");

		AddictiveActivity ad = Host.adActivity(activity);
		// After completion, the first child has been replaced by an ImageView end card.
		shadowOf((VideoView) Host.adView(ad, 0)).getOnCompletionListener().onCompletion(null);
		assertTrue(Host.adView(ad, 0) instanceof ImageView);
		Host.adView(ad, 1).performClick();
		assertTrue(ad.isFinishing());
		// Closing the end card sends both OnEndCardClosed and OnVideoClosed.
		assertTrue(activity.events.contains("OnEndCardClosed"));
		assertTrue(activity.events.contains("OnVideoClosed"));

		activity.evvoZo.showVideo();
		ad = Host.adActivity(activity);
		// A call to the error listener finishes the ad activity and sends OnVideoError.
		shadowOf((VideoView) Host.adView(ad, 0)).getOnErrorListener().onError(null, 1, 0);
		assertTrue(ad.isFinishing());
		assertTrue(activity.events.contains("OnVideoError"));
	}
}
