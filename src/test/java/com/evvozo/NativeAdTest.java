/*
 * Checks the native ad path. openLink requests an ad and, once the reply arrives, opens its click
 * URL from the host activity and posts an impression and a click. A hideNative made before the
 * reply stops the opening, and a refused reply ends in OnNativeAdError with nothing opened.
 */
package com.evvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvozo.sdk.EvvoZo;

import example.ExampleActivity;
import example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest
{
	@Test
	public void openLinkOpensTheClickUrlAndPostsImpressionAndClick() throws Exception
	{
		ExampleActivity activity = Host.start();
		activity.evvoZo.openLink();
		Host.waitFor(activity.events, "OnNativeAdClicked");
		assertTrue(activity.events.contains("OnNativeAdDisplayed"));
		assertEquals("https://example.com/native-offer", Host.started(activity).getDataString());

		String ad = Host.lastAd("native") + " for " + EvvoZo.session.getSessionData().getSessionID();
		Host.waitFor(Host.backend().answered, "impression " + ad);
		Host.waitFor(Host.backend().answered, "click " + ad);
	}

	@Test
	public void hideNativeBeforeTheReplyOpensNothingAndSendsOnNativeAdLoaded() throws Exception
	{
		ExampleActivity activity = Host.start();
		activity.evvoZo.openLink();
		activity.evvoZo.hideNative();
		// The reply still ends in OnNativeAdLoaded, but because of the earlier hide no display
		// event follows and no activity is started.
		Host.waitFor(activity.events, "OnNativeAdLoaded");
		assertFalse(activity.events.contains("OnNativeAdDisplayed"));
		assertNull(Host.started(activity));
	}

	@Test
	public void refusedReplySendsOnNativeAdError() throws Exception
	{
		ExampleActivity activity = Host.start();
		Host.endSessionOnBackend();
		activity.evvoZo.openLink();
		Host.waitFor(activity.events, "OnNativeAdError");
		assertNull(Host.started(activity));
	}
}
