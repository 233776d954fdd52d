/*
 * Requests a native ad on construction. On the reply it either opens the click URL at once or
 * reports OnNativeAdLoaded for a later show. Showing starts a browser intent from
 * EvvoZo.mainActivity and at once posts both an impression and a click. Their replies return into
 * the same onTaskComplete, and the step counter keeps them from being parsed as a new ad.
 */
package com.evvozo.nativeads;

import android.content.Intent;
import android.net.Uri;

import com.evvozo.internal.AdData;
import com.evvozo.internal.BaseAd;
import com.evvozo.internal.PostDataFactory;
import com.evvozo.sdk.EvvoZo;
import com.evvozo.server.AddictiveServer;
import com.evvozo.util.AddictiveLog;

import org.json.JSONException;

/**
 * This class manages the functionality of native link ads: the ad is its click URL, opened in the
 * browser
 */

public class AddictiveNativeAd implements BaseAd {

	private AdData data; 				/*Object that handles incoming native data*/
	private boolean autoShow = false;	/*Boolean to check whether the ad will open as soon as it is ready*/

	/**
	 * Stage of onTaskComplete: 0 expects the ad reply; the impression and click replies come later
	 * and change nothing.
	 */
	private int step = 0;

	/**
	 * Constructor
	 * @param autoShow Whether the native ad link opens as soon as the ad arrives
	 */

	public AddictiveNativeAd(boolean autoShow) {
		data = new AdData(AdData.AdType.NATIVE);
		preLoad(autoShow);
	}

	/*
	 * @see com.evvozo.internal.BaseAd#preLoad
	 */

	public void preLoad(boolean autoShow) {

		this.autoShow = autoShow;

		try
		{
			// Only exceptions raised while starting the post land here; the reply, good or bad,
			// comes back through onTaskComplete.
			AddictiveServer.getInstance().doPost(AddictiveServer.ENDPOINT_AD, this, PostDataFactory.PostDataType.NATIVE.toString());
		}
		catch(Exception ex)
		{
			AddictiveLog.Error(ex.getMessage());
			EvvoZo.instance.OnNativeAdError();
		}
	}

	/*
	 * @see com.evvozo.internal.BaseAd#show
	 */

	public void show() {

		// Needs a reply parsed at step 0, since the click URL is unset before that.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getClickUrl()));
		EvvoZo.mainActivity.startActivity(browserIntent);

		// In test mode both posts are skipped, but both callbacks still fire.
		impression();
		EvvoZo.instance.OnNativeAdDisplayed();
		click();
		EvvoZo.instance.OnNativeAdClicked();
	}

	/*
	 * @see com.evvozo.internal.BaseAd#hide
	 */

	public void hide() {
		// Nothing is on screen; a reply still on its way only reports OnNativeAdLoaded.
		autoShow = false;
	}

	/*
	 * @see com.evvozo.internal.BaseAd#click
	 */

	public void click() {

		if ( !EvvoZo.testMode ) {
			AddictiveServer.getInstance().doPost(AddictiveServer.ENDPOINT_CLICK, this, PostDataFactory.PostDataType.CLICK.toString(), data.getId());
		} else {
			AddictiveLog.Debug("No click registered, test mode is enabled");
		}
	}

	/*
	 * @see com.evvozo.internal.BaseAd#impression
	 */

	public void impression() {

		if ( !EvvoZo.testMode ) {
			AddictiveServer.getInstance().doPost(AddictiveServer.ENDPOINT_IMPRESSION, this, PostDataFactory.PostDataType.IMPRESSION.toString(), data.getId());
		} else {
			AddictiveLog.Debug("No impression registered, test mode is enabled");
		}
	}

	/*
	 * @see com.evvozo.internal.BaseAd#onTaskComplete
	 */

	public void onTaskComplete(Object data) {
		try
		{
			// Only the first accepted reply is parsed; once step is 1 or more, the impression and
			// click replies only raise the counter.
			if ( step == 0 )
			{
				// A failed request hands over an exception, whose toString is not JSON, so it also
				// ends in the catch below.
				this.data.setData(data.toString());

				if ( autoShow )
				{
					show();
				} else {
					EvvoZo.instance.OnNativeAdLoaded();
				}
			}

			step += 1;
		}
		catch ( JSONException ex )
		{
			// A refused or unparsable reply leaves step at 0, so the next reply to arrive is again
			// taken as the ad.
			AddictiveLog.Error(ex.getMessage());
			EvvoZo.instance.OnNativeAdError();
		}
	}

}
