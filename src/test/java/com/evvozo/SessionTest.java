/*
 * Covers session start and listener handling in EvvoZo. Host.start brings up the example activity
 * with a session already started, and the cases then repeat the start, refuse it or send its
 * events to another listener. EvvoZo.session is static, so the error case sets it to null by hand
 * before building a fresh EvvoZo on a plain Activity. In that case a separate ExampleActivity only
 * serves as the listener that records event names.
 */
package com.evvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evvozo.sdk.EvvoZo;

import example.ExampleActivity;
import example.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SessionTest
{
	@Test
	public void sessionStartsOnTheBackendsReplyAndARepeatSendsOnSessionStartedAgain() throws Exception
	{
		ExampleActivity activity = Host.start();
		String sessionId = EvvoZo.session.getSessionData().getSessionID();
		assertTrue(Host.backend().answered.contains("session " + sessionId + " for app demo-app"));

		activity.evvoZo.startSession();
		// A repeat startSession sends OnSessionStarted again before it returns, but the session id
		// stays the same.
		assertEquals(2, Collections.frequency(activity.events, "OnSessionStarted"));
		assertEquals(sessionId, EvvoZo.session.getSessionData().getSessionID());
	}

	@Test
	public void failedCheckOrRefusedAppIdSendsOnSessionErrorAndAdCallsDoToo() throws Exception
	{
		Host.backend();
		EvvoZo.session = null;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ExampleActivity listener = new ExampleActivity();

		// An empty app id fails before any request is made: OnSessionError arrives before
		// startSession returns, and it is the only event.
		EvvoZo evvoZo = new EvvoZo(activity, "");
		evvoZo.addListener(listener);
		evvoZo.startSession();
		assertEquals(Arrays.asList("OnSessionError"), listener.events);

		listener.events.clear();
		evvoZo = new EvvoZo(activity, "unknown-app");
		evvoZo.startSession();
		Host.waitFor(listener.events, "OnSessionError");
		// A refused app id leaves EvvoZo.session null, and the backend logs the refusal with the
		// id it was sent.
		assertNull(EvvoZo.session);
		assertTrue(Host.backend().answered.contains("refused /sdk/session: Unknown app id unknown-app"));

		listener.events.clear();
		evvoZo.loadBanner();
		evvoZo.showFullscreen();
		evvoZo.openLink();
		evvoZo.loadVideo();
		// With no session, each ad call sends OnSessionError at once instead of loading, one event
		// per call, so four calls give four events.
		assertEquals(Collections.nCopies(4, "OnSessionError"), listener.events);
	}

	@Test
	public void addListenerReplacesTheActivityAndRemoveListenerStopsEvents() throws Exception
	{
		ExampleActivity activity = Host.start();
		ExampleActivity listener = new ExampleActivity();

		activity.evvoZo.addListener(listener);
		activity.evvoZo.startSession();
		assertEquals(Arrays.asList("OnSessionStarted"), listener.events);

		// After removeListener, the second OnSessionStarted reaches neither the removed listener
		// nor the activity that the added listener had replaced.
		activity.evvoZo.removeListener();
		activity.evvoZo.startSession();
		assertEquals(1, listener.events.size());
		assertEquals(1, Collections.frequency(activity.events, "OnSessionStarted"));
	}

	@Test
	public void printDebugInfoLogsAppSdkTestModeDeviceLocationAndAdvertisingId() throws Exception
	{
		ExampleActivity activity = Host.start();
		ShadowLog.clear();
		activity.evvoZo.printDebugInfo();

		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EvvoZo"))
			lines.add(item.msg);
		// Each log line pairs a label padded to one column with its value. The GAID line is
		// expected to have no value in this environment.
		assertTrue(lines.contains("Addictive Ads UUID:  demo-app"));
		assertTrue(lines.contains("Addictive Ads SDK:   " + EvvoZo.sdkVersion));
		assertTrue(lines.contains("Addictive Ads Test:  false"));
		assertTrue(lines.contains("Device Model:        robolectric"));
		assertTrue(lines.contains("Device Location:     us"));
		assertTrue(lines.contains("GAID:\t\t\t\t"));
	}
}
