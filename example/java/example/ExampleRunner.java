/*
 * Drives one scripted pass through every ad kind in a single test. Each step calls an EvvoZo
 * method and then waits through Host.waitFor for the callback that proves the asynchronous reply
 * has arrived, before touching any view. Taps go through Host's view helpers, and each browser
 * launch is read back as the next started intent. The order matters: the session is up first, and
 * each AddictiveActivity is built from the intent that the show call just before it started.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.evvozo.sdk.AddictiveActivity;
import com.evvozo.sdk.EvvoZo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example app on Robolectric against the stand-in ad backend, doing what a person would
 * do on screen: mvn -q test -Dtest=ExampleRunner
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner
{
	@Test
	public void run() throws Exception
	{
		ExampleActivity activity = Host.start();
		EvvoZo evvoZo = activity.evvoZo;

		// ####  Banner: load it, show it at the bottom, tap it, show it at the top
		evvoZo.loadBanner();
		Host.waitFor(activity.events, "OnBannerLoaded");
		evvoZo.showBannerBottom();
		Host.banner(activity).performClick();
		System.out.println("[example] browser opens " + Host.started(activity).getData());
		evvoZo.showBannerTop();
		evvoZo.hideBanner();

		// ####  Fullscreen: load it, show it, close it; show it again and tap it
		evvoZo.loadFullscreen();
		Host.waitFor(activity.events, "OnFullscreenLoaded");
		evvoZo.showFullscreen();
		// Index 1 is the close button, so the first fullscreen closes without a click, and the
		// second show starts a new activity.
		Host.adView(Host.adActivity(activity), 1).performClick();
		evvoZo.showFullscreen();
		AddictiveActivity fullscreen = Host.adActivity(activity);
		Host.adView(fullscreen, 0).performClick();
		System.out.println("[example] browser opens " + Host.started(fullscreen).getData());

		// ####  Native link ad
		evvoZo.openLink();
		Host.waitFor(activity.events, "OnNativeAdClicked");
		System.out.println("[example] browser opens " + Host.started(activity).getData());

		// ####  Video: load it, show it, play it to the end, tap the end card
		evvoZo.loadVideo();
		Host.waitFor(activity.events, "OnVideoLoaded");
		evvoZo.showVideo();
		AddictiveActivity video = Host.adActivity(activity);
		// Robolectric plays no media, so the completion listener is fired by hand to swap the
		// video for its end card; index 0 then holds the end card image.
		shadowOf((VideoView) Host.adView(video, 0)).getOnCompletionListener().onCompletion(null);
		Host.adView(video, 0).performClick();
		System.out.println("[example] browser opens " + Host.started(video).getData());

		// The clicks and impressions reach the backend after the last tap.
		Host.waitFor(Host.backend().answered, "click " + Host.lastAd("video") + " for " + EvvoZo.session.getSessionData().getSessionID());
	}
}
