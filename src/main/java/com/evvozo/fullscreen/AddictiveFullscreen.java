package com.evvozo.fullscreen;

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
 * This class manages the functionality of fullscreen ads
 */

public class AddictiveFullscreen implements BaseAd{
	
	/**
	 * Parsed ad reply; supplies the image ids, URLs and the click URL.
	 */
	private AdData data; 				/*Object that handles incoming fullscreen data*/
	private boolean autoShow = false;	/*Boolean to check whether the ad will show as soon as it is ready*/
	
	/**
	 * Stage of onTaskComplete: 0 is the ad reply, 1 the landscape download, 2 the portrait
	 * download.
	 */
	private int step = 0; 													/*Internal counter, so fullscreen knows when the data is available*/
	
	private Bitmap rawImagePortrait = null;  								/*Bitmap object for Portrait images*/
	private Bitmap rawImageLandscape = null;								/*Bitmap object for Landscape images*/ 
	
	private Bitmap imagePortrait = null;  									/*Bitmap object for scaled Portrait images*/
	private Bitmap imageLandscape = null; 									/*Bitmap object for scaled Landscape images*/

	/**
	 * Constructor
	 * @param autoShow Whether the fullscreen ad will show after preloading is completed
	 */
	
	public AddictiveFullscreen(boolean autoShow)
	{
		data = new AdData(AdData.AdType.FULLSCREEN);
		// Registered before preLoad so the activity can reach this ad once it is shown.
		AddictiveActivity.addictiveFullscreen = this;
		preLoad(autoShow);
	}
	
	/*
	 * @see com.evvozo.internal.BaseAd#preLoad
	 */
	
	public void preLoad(boolean autoShow) {
		
		this.autoShow = autoShow;
		
		try
		{
			AddictiveServer.getInstance().doPost(AddictiveServer.ENDPOINT_AD, this, PostDataFactory.PostDataType.FULLSCREEN.toString());
		}
		catch(Exception ex) 
		{
			AddictiveLog.Error(ex.getMessage());
			EvvoZo.instance.OnFullscreenError();
		}			
	}
	
	/*
	 * @see com.evvozo.internal.BaseAd#show
	 */
	
	public void show(){
		
		// Must be set before the activity starts, which reads it to pick the ad kind.
		AddictiveActivity.adUnitType = "fullscreenAd";

		Intent intent = new Intent(EvvoZo.mainActivity, AddictiveActivity.class);
		// The activity's click handler reads this extra to open the browser.
		intent.putExtra("clickUrl", data.getClickUrl());
		EvvoZo.mainActivity.startActivity(intent);
		
		impression();
		EvvoZo.instance.OnFullscreenDisplayed();
		
	}
	
	/*
	 * @see com.evvozo.internal.BaseAd#hide
	 */
	
	public void hide(){
		if ( AddictiveActivity.instance != null) {
			AddictiveActivity.instance.finish();
		}
	}
	
	/*
	 * @see com.evvozo.internal.BaseAd#click
	 */
	
	public void click(){
		
		if ( !EvvoZo.testMode ) {
			try {
				
				AddictiveServer.getInstance().doPost(AddictiveServer.ENDPOINT_CLICK, this, PostDataFactory.PostDataType.CLICK.toString(), data.getId());
				
			} catch (Exception ex) {
				AddictiveLog.Error(ex.getMessage());
			}
		} else {
			AddictiveLog.Debug("No click registered, test mode is enabled");
		}
	}
	
	/*
	 * @see com.evvozo.internal.BaseAd#impression
	 */
	
	public void impression() {
		
		// There is no once-only guard here, so every show() posts an impression.
		if ( !EvvoZo.testMode ) {
				
			try {
				AddictiveServer.getInstance().doPost(AddictiveServer.ENDPOINT_IMPRESSION, this,  PostDataFactory.PostDataType.IMPRESSION.toString(),data.getId());
			} catch (Exception ex) {
				AddictiveLog.Error(ex.getMessage());
			}
		} else {
			AddictiveLog.Debug("No impression registered, test mode is enabled");
		}
				
	}
	
	/**
	 * The cached landscape image stretched to the screen, for AddictiveActivity
	 */
	
	public Bitmap getLandscapeImage() {
		return ImageProcessor.getLandscapeImage(EvvoZo.fullscreenLandscapeImageCachedInApp);
	}
	
	/**
	 * The cached portrait image stretched to the screen, for AddictiveActivity
	 */
	
	public Bitmap getPortraitImage() {
		return ImageProcessor.getPortraitImage(EvvoZo.fullscreenPortraitImageCachedInApp);
	}
	
	/*
	 * @see com.evvozo.internal.BaseAd#onTaskComplete
	 */

	public void onTaskComplete(Object data) {
		try
		{
		
			if ( step == 0 )
			{
				this.data.setData(data.toString());
				
				// Closes any fullscreen activity still open from an earlier ad.
				hide();
				
				// If the file is already stored, no download is started and step 1 runs at once
				// with the stored file.
				if( !DeviceInfo.isThisFileExistInLocalStorage(this.data.getLandscapeId(), "EvvoZoFullscreenLandscapeKey") )
				{
					TaskDownload download = new TaskDownload(this, "EvvoZoFullscreenLandscapeImage");
					download.execute(this.data.getLandscapeUrl());
				}
				else
				{
					step += 1;
					onTaskComplete(new DownloadedMedia(EvvoZo.fullscreenLandscapeImageCachedInApp));
					return;
				}
			} else if ( step == 1 ) {
				EvvoZo.fullscreenLandscapeImageCachedInApp = ((DownloadedMedia)data).getCachedFile();

				if( !DeviceInfo.isThisFileExistInLocalStorage(this.data.getPortraitId(), "EvvoZoFullscreenPortraitKey") )
				{
					TaskDownload download = new TaskDownload(this, "EvvoZoFullscreenPortraitImage");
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
			} else if ( step == 2 ) {
				EvvoZo.fullscreenPortraitImageCachedInApp = ((DownloadedMedia)data).getCachedFile();
					
				if ( autoShow )
				{
					show();
				} else {
					EvvoZo.instance.OnFullscreenLoaded();
				}
			}
			
			// Skipped on JSONException, so the stage does not advance after a bad reply.
			step += 1;
		}
		catch ( JSONException ex ) 
		{
			AddictiveLog.Error(ex.getMessage());
			EvvoZo.instance.OnFullscreenError();
		}
	}

}
