/*
 * Gives the tests one shared backend and helpers that act as the user and the system under
 * Robolectric. backend() runs before any activity, so the SDK's server setting is in place;
 * start() then clears the SDK's static session and builds ExampleActivity. The view helpers walk
 * the fixed layouts the SDK builds: a RelativeLayout inside android.R.id.content, with the image
 * or video first and the close button second.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import backend.AdBackend;

import com.evvozo.sdk.AddictiveActivity;
import com.evvozo.sdk.EvvoZo;

import java.io.File;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part under Robolectric, for the example and the tests: the stand-in backend with the
 * SDK pointed at it, the example activity, and what a person or Android would do on screen.
 */
public class Host
{
	/**
	 * Created on the first call and kept for the rest of the run, so every test shares one backend
	 * and one answered log.
	 */
	private static AdBackend backend;

	/**
	 * Starts the stand-in ad backend once and points the SDK at it through its setting.
	 */
	public static AdBackend backend() throws Exception
	{
		if (backend == null)
		{
			backend = new AdBackend(0, new File("stubs/ads.properties"));
			System.setProperty("evvozo.server", backend.baseUrl());
		}
		return backend;
	}

	/**
	 * Starts the example activity with a new session and waits for it.
	 */
	public static ExampleActivity start() throws Exception
	{
		backend();
		ShadowLog.stream = System.out;
		// The SDK's state is static and outlives an activity: a fresh start needs no session.
		EvvoZo.session = null;
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		waitFor(activity.events, "OnSessionStarted");
		return activity;
	}

	/**
	 * Gives the SDK's session an id that the backend doesn't know, as for a session that has ended
	 * there.
	 */
	public static void endSessionOnBackend() throws Exception
	{
		// Passes a reply with success true, so setData accepts it and the session id becomes
		// "ended" for every later ad, impression or click request.
		EvvoZo.session.getSessionData().setData("{\"success\":true,\"data\":{\"session\":{\"_id\":\"ended\","
				+ "\"uuid\":\"u\",\"sdk\":\"android\",\"platform\":\"android\",\"location\":\"us\",\"userId\":\"u\"}}}");
	}

	/**
	 * Runs the main looper, where the SDK's replies land, until the event arrives: 15 seconds at
	 * most.
	 */
	public static void waitFor(List<String> events, String event) throws InterruptedException
	{
		// The deadline is checked only between passes, so a wait can run past 15 seconds by one
		// idle and one sleep.
		long end = System.currentTimeMillis() + 15000;
		while (!events.contains(event))
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("No " + event + " after " + events);
			// Idling runs what has been posted to the main looper, where the SDK's replies land;
			// the short sleep gives work on other threads time between passes.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * The banner on screen over the activity's content, or null.
	 */
	public static ImageView banner(Activity activity)
	{
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
		{
			View child = content.getChildAt(i);
			// The banner is found by shape alone: the first visible RelativeLayout with children,
			// whose first child is taken as the ImageView; a hidden banner gives null.
			if (child instanceof RelativeLayout && child.getVisibility() == View.VISIBLE && ((RelativeLayout) child).getChildCount() > 0)
				return (ImageView) ((RelativeLayout) child).getChildAt(0);
		}
		return null;
	}

	/**
	 * The next activity that the SDK started from the activity: null when none, or its intent.
	 */
	public static Intent started(Activity activity)
	{
		// getNextStartedActivity takes the intent off the queue, so each started intent is read
		// once; a second call gives the next one or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * The view at this place in an AddictiveActivity: 0 the image, video or end card, 1 the close
	 * button.
	 */
	public static View adView(AddictiveActivity adActivity, int index)
	{
		return ((ViewGroup) ((ViewGroup) adActivity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
	}

	/**
	 * The id of the last ad of this type that the backend served.
	 */
	public static String lastAd(String type)
	{
		String id = null;
		// The whole log is scanned, so the latest match wins: a line starting "video ad X" gives
		// X, the third word when split on spaces; null when no line matches.
		for (String line : backend.answered)
		{
			if (line.startsWith(type + " ad "))
				id = line.split(" ")[2];
		}
		return id;
	}

	/**
	 * Runs the AddictiveActivity that the SDK asked Android to start.
	 */
	public static AddictiveActivity adActivity(Activity activity)
	{
		// This takes the next started intent off the queue, so it must run before started() reads
		// the same activity's intent.
		return Robolectric.buildActivity(AddictiveActivity.class, started(activity)).setup().get();
	}
}
