/*
 * Hosts the SDK in a plain activity: onCreate builds EvvoZo with the app id, prints its debug info
 * and starts a session. Every AddictiveListener callback goes through event, which adds the name
 * to the public events list and prints it. A driver such as Host.waitFor can then poll that list
 * for the callback it expects.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.evvozo.sdk.AddictiveListener;
import com.evvozo.sdk.EvvoZo;

import java.util.ArrayList;
import java.util.List;

/**
 * The example app: its activity creates the SDK with itself, prints the debug info, starts a
 * session and prints every event that the SDK sends back.
 */
public class ExampleActivity extends Activity implements AddictiveListener
{
	public static final String APP_ID = "demo-app";

	public EvvoZo evvoZo;
	/**
	 * Names go in, in the order the callbacks arrive, and nothing here removes them. Host.waitFor
	 * checks with contains, so a name already present satisfies every later wait for that same
	 * name.
	 */
	public final List<String> events = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		evvoZo = new EvvoZo(this, APP_ID);
		evvoZo.printDebugInfo();
		evvoZo.startSession();
	}

	private void event(String name)
	{
		// The callbacks shown in this document come from AsyncTask onPostExecute or from view
		// click listeners, so this list is appended on the main thread.
		events.add(name);
		// The prefix tells these lines apart from the SDK's log lines, which Host sends to the
		// same standard output.
		System.out.println("[example] " + name);
	}

	// ###########################################################################
	// # EVENTS
	// ###########################################################################

	public void OnSessionStarted() { event("OnSessionStarted"); }
	public void OnSessionError() { event("OnSessionError"); }
	public void OnFullscreenLoaded() { event("OnFullscreenLoaded"); }
	public void OnFullscreenNotLoaded() { event("OnFullscreenNotLoaded"); }
	public void OnFullscreenDisplayed() { event("OnFullscreenDisplayed"); }
	public void OnFullscreenClosed() { event("OnFullscreenClosed"); }
	public void OnFullscreenClicked() { event("OnFullscreenClicked"); }
	public void OnFullscreenError() { event("OnFullscreenError"); }
	public void OnBannerLoaded() { event("OnBannerLoaded"); }
	public void OnBannerNotLoaded() { event("OnBannerNotLoaded"); }
	public void OnBannerDisplayed() { event("OnBannerDisplayed"); }
	public void OnBannerClicked() { event("OnBannerClicked"); }
	public void OnBannerError() { event("OnBannerError"); }
	public void OnNativeAdLoaded() { event("OnNativeAdLoaded"); }
	public void OnNativeAdDisplayed() { event("OnNativeAdDisplayed"); }
	public void OnNativeAdClicked() { event("OnNativeAdClicked"); }
	public void OnNativeAdError() { event("OnNativeAdError"); }
	public void OnVideoLoaded() { event("OnVideoLoaded"); }
	public void OnVideoNotLoaded() { event("OnVideoNotLoaded"); }
	public void OnVideoDisplayed() { event("OnVideoDisplayed"); }
	public void OnVideoClosed() { event("OnVideoClosed"); }
	public void OnVideoFinished() { event("OnVideoFinished"); }
	public void OnEndCardLoaded() { event("OnEndCardLoaded"); }
	public void OnEndCardDisplayed() { event("OnEndCardDisplayed"); }
	public void OnEndCardClicked() { event("OnEndCardClicked"); }
	public void OnEndCardClosed() { event("OnEndCardClosed"); }
	public void OnVideoError() { event("OnVideoError"); }
}
