/*
 * Loads a video ad as a chain of asynchronous steps, all answered in onTaskComplete: the ad reply,
 * then the video, the landscape end card and the portrait end card. Each is downloaded unless
 * DeviceInfo reports it already stored. The files are kept in EvvoZo's cached-file fields, which
 * AddictiveActivity and the image getters read. Showing starts AddictiveActivity in video mode
 * with the click URL and posts an impression. Click and impression replies share this same
 * callback, and step keeps them from restarting the chain.
 */
package com.evvozo.video;

import android.content.Intent;
import android.graphics.Bitmap;

import com.evvozo.internal.AdData;
import com.evvozo.internal.BaseAd;
import com.evvozo.internal.DownloadedMedia;
import com.evvozo.internal.PostDataFactory;
import com.evvozo.sdk.AddictiveActivity;
import com.evvozo.sdk.EvvoZo;
import com.evvozo.server.AddictiveServer;
import com.evvozo.server.TaskDownload;
import com.evvozo.util.AddictiveLog;
import com.evvozo.util.DeviceInfo;
import com.evvozo.util.ImageProcessor;

import org.json.JSONException;

/**
 * This class manages the functionality of video ads and their end cards
 */

public class AddictiveVideo implements BaseAd {

	/**
	 * Parsed ad reply; supplies the video and end card ids, URLs and the click URL.
	 */
	private AdData data; 				/*Object that handles incoming video data*/
	private boolean autoShow = false;	/*Boolean to check whether the ad will show as soon as it is ready*/

	/**
	 * Stage of onTaskComplete: 0 is the ad reply, 1 the video download, 2 the landscape end card
	 * download, 3 the portrait end card download.
	 */
	private int step = 0;

	/**
	 * Constructor
	 * @param autoShow Whether the video ad will show after preloading is completed
	 */

	public AddictiveVideo(boolean autoShow)
	{
		data = new AdData(AdData.AdType.VIDEO);
		// Registered before preLoad so the activity can reach this ad once it is shown.
		AddictiveActivity.addictiveVideo = this;
		preLoad(autoShow);
	}

	/*
	 * @see com.evvozo.internal.BaseAd#preLoad
	 */

	public void preLoad(boolean autoShow) {

		this.autoShow = autoShow;

		try
		{
			// Only exceptions raised while starting the post are reported here; the reply comes
			// back in onTaskComplete at step 0.
			AddictiveServer.getInstance().doPost(AddictiveServer.ENDPOINT_AD, this, PostDataFactory.PostDataType.VIDEO.toString());
		}
		catch(Exception ex)
		{
			AddictiveLog.Error(ex.getMessage());
			EvvoZo.instance.OnVideoError();
		}
	}

	/*
	 * @see com.evvozo.internal.BaseAd#show
	 */

	public void show(){

		// Must be set before the activity starts, which reads it to pick the ad kind.
		AddictiveActivity.adUnitType = "videoAd";

		Intent intent = new Intent(EvvoZo.mainActivity, AddictiveActivity.class);
		// The end card's click handler reads this extra to open the browser.
		intent.putExtra("clickUrl", data.getClickUrl());
		EvvoZo.mainActivity.startActivity(intent);

		// The impression is posted as the activity starts, before the video has played.
		impression();
		EvvoZo.instance.OnVideoDisplayed();
	}

	/*
	 * @see com.evvozo.internal.BaseAd#hide
	 */

	public void hide(){
		// finish clears AddictiveActivity.instance, so a repeat call does nothing.
		if ( AddictiveActivity.instance != null) {
			AddictiveActivity.instance.finish();
		}
	}

	/*
	 * @see com.evvozo.internal.BaseAd#click
	 */

	public void click(){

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

	/**
	 * The cached landscape end card stretched to the screen, for AddictiveActivity
	 */

	public Bitmap getLandscapeImage() {
		// Reads the field that onTaskComplete fills at step 2.
		return ImageProcessor.getLandscapeImage(EvvoZo.endCardLandscapeImageCachedInApp);
	}

	/**
	 * The cached portrait end card stretched to the screen, for AddictiveActivity
	 */

	public Bitmap getPortraitImage() {
		return ImageProcessor.getPortraitImage(EvvoZo.endCardPortraitImageCachedInApp);
	}

	/*
	 * @see com.evvozo.internal.BaseAd#onTaskComplete
	 */

	public void onTaskComplete(Object data) {
		try
		{
			// Replies to impression and click posts arrive with step past 3, match no branch, and
			// only raise the counter.
			if ( step == 0 ) {
				this.data.setData(data.toString());

				// Closes any ad activity still open from an earlier ad.
				hide();

				// A stored file takes the next step at once, as a finished download does.
				if( !DeviceInfo.isThisFileExistInLocalStorage(this.data.getVideoId(), "EvvoZoVideoKey") )
				{
					TaskDownload download = new TaskDownload(this, "EvvoZoVideoFile");
					download.execute(this.data.getVideoUrl());
				}
				else
				{
					// Trace for a stored video: step goes from 0 to 1, the nested call handles
					// step 1 and leaves step at 2, and the return skips the outer increment, so
					// the count is not raised twice.
					step += 1;
					onTaskComplete(new DownloadedMedia(EvvoZo.videoFileCachedInApp));
					return;
				}
			} else if ( step == 1 ) {
				// Receives the downloaded file or, on the stored path, the field's current value,
				// which is then written back unchanged.
				EvvoZo.videoFileCachedInApp = ((DownloadedMedia)data).getCachedFile();

				if( !DeviceInfo.isThisFileExistInLocalStorage(this.data.getLandscapeId(), "EvvoZoEndCardLandscapeKey") )
				{
					TaskDownload download = new TaskDownload(this, "EvvoZoEndCardLandscapeImage");
					download.execute(this.data.getLandscapeUrl());
				}
				else
				{
					step += 1;
					onTaskComplete(new DownloadedMedia(EvvoZo.endCardLandscapeImageCachedInApp));
					return;
				}
			} else if ( step == 2 ) {
				EvvoZo.endCardLandscapeImageCachedInApp = ((DownloadedMedia)data).getCachedFile();

				if( !DeviceInfo.isThisFileExistInLocalStorage(this.data.getPortraitId(), "EvvoZoEndCardPortraitKey") )
				{
					TaskDownload download = new TaskDownload(this, "EvvoZoEndCardPortraitImage");
					download.execute(this.data.getPortraitUrl());
				}
				else
				{
					// Stored locally: the check has reported it loaded. The step passes the last
					// stage, as after a download, so later replies to this ad change nothing.
					step += 1;
					if ( autoShow )
						show();
				}
			} else if ( step == 3 ) {
				EvvoZo.endCardPortraitImageCachedInApp = ((DownloadedMedia)data).getCachedFile();

				// With autoShow the activity starts at once and OnVideoLoaded is not reported.
				if ( autoShow )
				{
					show();
				} else {
					EvvoZo.instance.OnVideoLoaded();
				}
			}

			// After a download starts, this moves step to the stage its completion will run; for
			// example, step 0 starting the video download leaves step at 1.
			step += 1;
		}
		catch ( JSONException ex )
		{
			// A refused ad reply leaves step at 0, so the next call to this callback is parsed as
			// an ad reply again.
			AddictiveLog.Error(ex.getMessage());
			EvvoZo.instance.OnVideoError();
		}
	}

}
