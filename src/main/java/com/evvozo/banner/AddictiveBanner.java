package com.evvozo.banner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvozo.internal.AdData;
import com.evvozo.internal.BaseAd;
import com.evvozo.internal.DownloadedMedia;
import com.evvozo.internal.PostDataFactory;
import com.evvozo.sdk.EvvoZo;
import com.evvozo.server.AddictiveServer;
import com.evvozo.server.TaskDownload;
import com.evvozo.util.AddictiveLog;
import com.evvozo.util.DeviceInfo;
import com.evvozo.util.ImageProcessor;

import org.json.JSONException;

/**
 * This class manages the functionality of banner ads
 */

public class AddictiveBanner implements BaseAd {
	
	/**
	 * Parsed ad reply; its ids, URLs, sizes and click URL drive the downloads, the scaling and the
	 * click handler.
	 */
	private AdData data; 				/*Object that handles incoming banner data*/
	private boolean autoShow = false;	/*Boolean to check whether the ad will show as soon as it is ready*/
	
	/**
	 * Stage of onTaskComplete: 0 expects the ad reply, 1 the landscape download, 2 the portrait
	 * download. Rises by one per handled callback, and for a file already stored.
	 */
	private int step = 0; 													/*Internal counter, so the banner object know when data is available*/
	
	private Bitmap rawImagePortrait = null;  								/*Bitmap object for Portrait images*/
	private Bitmap rawImageLandscape = null;								/*Bitmap object for Landscape images*/ 
	
	private Bitmap imagePortrait = null;  									/*Bitmap object for scaled Portrait images*/
	private Bitmap imageLandscape = null; 									/*Bitmap object for scaled Landscape images*/

	/**
	 * Static, so shared by every banner instance; hide() clears it and show() replaces it.
	 */
	private static ImageView bannerView = null; 								/*ImageView that holds the banner graphics*/
	private static RelativeLayout bannerLayout = null; 						/*RelativeLayout that holds the banner ImageView*/
	private EvvoZo.BannerPosition position; 							/*Position of the banner [top|bottom]*/
	/**
	 * Once-per-instance guard for the impression post, also set in test mode.
	 */
	private boolean impressionRegistered = false;
	
	private int adjustedWidth;												/*Width of banner*/
	private int adjustedHeight; 											/*Height of banner*/
	private int bannerViewLeftMargin = 0;									/*Positioning on the left side*/
	/**
	 * Never changed in this class, so banners are offset only horizontally.
	 */
	private int bannerViewTopMargin = 0; 									/*Positioning on the top*/
	
	private String logTag = "EvvoZo";
	
	/**
	 * Constructor
	 * @param autoShow Whether the banner ad will show after preloading is completed
	 */
	
	public AddictiveBanner(boolean autoShow, EvvoZo.BannerPosition position) {
		 
		data = new AdData(AdData.AdType.BANNER);
		this.position = position;
		preLoad(autoShow);
		
	}
	
	/*
	 * @see com.evvozo.internal.BaseAd#preLoad
	 */
	
	public void preLoad(boolean autoShow) {
		
		// Read at step 2 to choose between show() and OnBannerLoaded().
		this.autoShow = autoShow;
		
		try
		{
			// The reply arrives through onTaskComplete while step is 0. Only exceptions thrown by
			// doPost itself reach the catch below.
			AddictiveServer.getInstance().doPost(AddictiveServer.ENDPOINT_AD, this, PostDataFactory.PostDataType.BANNER.toString());
		}
		catch(Exception ex) 
		{
			AddictiveLog.Error(ex.getMessage());
			EvvoZo.instance.OnBannerError();
		}			
	}

	/**
	 * Sets the banner position
	 * @param position Banner position [top|bottom]
	 */
	
	public void setBannerPosition(EvvoZo.BannerPosition position) {
		this.position = position;
	}
	
	/*
	 * @see com.evvozo.internal.BaseAd#show
	 */
	
	public void show(){
		
		// Both images must already be cached; the scale methods dereference these bitmaps.
		rawImageLandscape = ImageProcessor.getCachedImage(EvvoZo.bannerLandscapeImageCachedInApp);
		rawImagePortrait = ImageProcessor.getCachedImage(EvvoZo.bannerPortraitImageCachedInApp);
		
		// A cached file that is gone or not an image gives no bitmap, and nothing to show.
		if ( rawImageLandscape == null || rawImagePortrait == null ) {
			EvvoZo.instance.OnBannerError();
			return;
		}
		
		// Only one banner layout is on screen: the one shown before goes first.
		hide();
	
		// Both scale methods write the shared size and margin fields, so only the image for the
		// current orientation is scaled, and the layout gets its box.
		if ( DeviceInfo.isLandscape() )
			scaleLandscape();
		else
			scalePortrait();
		
		// The ImageView must exist before the layout adds it as a child.
		createImageView();
		createRelativeLayout();
		
		impression();
		EvvoZo.instance.OnBannerDisplayed();
		
	}
	
	/*
	 * @see com.evvozo.internal.BaseAd#hide
	 */
	
	public void hide(){
		
			// View changes must happen on the UI thread. This is posted, so it can run after
			// hide() returns.
			EvvoZo.mainActivity.runOnUiThread(new Runnable() {
			
				public void run() {
					
					if ( bannerLayout != null ) {
						bannerLayout.removeAllViews();
						bannerLayout.setVisibility(View.GONE);
						((ViewGroup) bannerLayout.getParent()).removeView(bannerLayout);
						bannerLayout = null;
					}
					
					if ( bannerView != null ) {
						bannerView = null;
					}
				}
			});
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
		
		// The flag is set before posting, so a failed post is not retried by a later show().
		if ( !impressionRegistered ) {
			impressionRegistered = true;
				
			if ( !EvvoZo.testMode ) {
				try {
					
					AddictiveServer.getInstance().doPost(AddictiveServer.ENDPOINT_IMPRESSION, this, PostDataFactory.PostDataType.IMPRESSION.toString(), data.getId());
					
				} catch (Exception ex) {
					AddictiveLog.Error(ex.getMessage());
				}
			} else {
				AddictiveLog.Debug("No impression registered, test mode is enabled");
			}
		}
	}
	
	/*
	 * @see com.evvozo.internal.BaseAd#onTaskComplete
	 */

	public void onTaskComplete(Object data) {
		try
		{
		
			if( step == 0 )
			{
				// Loading a new ad first removes any banner still on screen.
				this.data.setData(data.toString());
				
				hide();
				
				// A download starts only if the file is not stored locally. Otherwise step 1 runs
				// at once with the stored file.
				if(!DeviceInfo.isThisFileExistInLocalStorage(this.data.getLandscapeId(), "EvvoZoBannerLandscapeKey"))
				{
					TaskDownload download = new TaskDownload(this, "EvvoZoBannerLandscapeImage");
					download.execute(this.data.getLandscapeUrl());
				}
				else
				{
					step += 1;
					onTaskComplete(new DownloadedMedia(EvvoZo.bannerLandscapeImageCachedInApp));
					return;
				}
			}
			else if ( step == 1)
			{
				EvvoZo.bannerLandscapeImageCachedInApp = ((DownloadedMedia)data).getCachedFile();

				if (!DeviceInfo.isThisFileExistInLocalStorage(this.data.getPortraitId(), "EvvoZoBannerPortraitKey"))
				{
					TaskDownload download = new TaskDownload(this, "EvvoZoBannerPortraitImage");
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
			}
			else if ( step == 2)
			{
				EvvoZo.bannerPortraitImageCachedInApp = ((DownloadedMedia)data).getCachedFile();
					
				if ( autoShow )
				{
					show();
				} else {
					EvvoZo.instance.OnBannerLoaded();
				}
			}
			
			// Not reached on JSONException, so the stage stays unchanged after a bad reply.
			step += 1;
			
		}
		catch(JSONException e)
		{
			AddictiveLog.Error(e.getMessage());
			EvvoZo.instance.OnBannerError();
		}
	}
	
	private void createImageView(){
		
		/*Construct the ImageView and set the banner*/
	
		bannerView = new ImageView( EvvoZo.mainActivity.getApplicationContext() );
		bannerView.setBackgroundColor(Color.BLACK);
		
		if( DeviceInfo.isLandscape() ) 
		{
			bannerView.setImageBitmap(imageLandscape);
		} else {
			bannerView.setImageBitmap(imagePortrait);
		}
		
		// The URL is captured now; later changes to data do not affect this listener.
		final String url = data.getClickUrl();

		/*Add logic to let the banner be clickable*/
		bannerView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) {
				
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				EvvoZo.mainActivity.startActivity(browserIntent);
				// The browser is started before the click is reported and the banner removed.
				click();
				hide();
				EvvoZo.instance.OnBannerClicked();
				
			}
				
		});
			
		bannerView.bringToFront();
			
		/*Position the banner on screen by position and size*/
		bannerView.setLayoutParams(new RelativeLayout.LayoutParams(adjustedWidth, adjustedHeight));
		bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	private void createRelativeLayout(){
			
		// Fills the activity via addContentView, overlaying its current content; gravity pins the
		// banner to the top or bottom edge.
		bannerLayout = new RelativeLayout(EvvoZo.mainActivity);
			
		/*Position the div view at the top or the bottom*/
		
		if ( position == EvvoZo.BannerPosition.TOP )
		{
			bannerLayout.setGravity(Gravity.TOP);
		} else {
			bannerLayout.setGravity(Gravity.BOTTOM);
		}
			
		RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(adjustedWidth, adjustedHeight);
		bannerParams.leftMargin = bannerViewLeftMargin;
		bannerParams.topMargin = bannerViewTopMargin;
			
		/*Add the div view to current view*/
		EvvoZo.mainActivity.addContentView( bannerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			
		/*Add the banner to the div view*/
		bannerLayout.addView(bannerView, bannerParams);
		
	}
	
	private int getWidth() {
		if ( DeviceInfo.isLandscape() )
		{
			return data.getLandscapeWidth();
		} else {
			return data.getPortraitWidth();
		}
	}
	
	private int getHeight() {
		if( DeviceInfo.isLandscape() )
		{
			return data.getLandscapeHeight();
		} else {
			return data.getPortraitHeight();
		}
	}
	
	/**
	 * 90 * screenWidth / 100 uses integer division before the conversion to double. For example,
	 * 1079 gives 971, not 971.1. Widths up to about 23.8 million keep the product within int
	 * range.
	 */
	private boolean isBannerSmallerThan90PercentOfTheScreen(int screenWidth, int bannerWidth) {
		
		double percent90OfScreenWidth = (90 * screenWidth) / 100;
		
		return bannerWidth < percent90OfScreenWidth;
	}
	
	private void scaleLandscape() {
		
		if ( DeviceInfo.isLandscape() ) // Device is to be used horizontally
		{ 
			adjustedWidth = DeviceInfo.getScreenWidth();
			// Centres the image at native size, e.g. screen 1920 and image 728 give 960 - 364 =
			// 596. The margin goes negative when the image is wider than the screen.
			bannerViewLeftMargin = (adjustedWidth / 2) - (rawImageLandscape.getWidth() / 2);
			adjustedWidth = rawImageLandscape.getWidth();
			adjustedHeight = rawImageLandscape.getHeight();
			imageLandscape = Bitmap.createScaledBitmap(rawImageLandscape, adjustedWidth, adjustedHeight, true);				
		} else { // Device used vertically
			
			float aspectRatio = rawImageLandscape.getWidth() / (float)rawImageLandscape.getHeight();
				
			adjustedWidth = DeviceInfo.getScreenWidth();
			// Compares the ad's declared width for the current orientation, not the bitmap's
			// width.
			boolean centerIt = isBannerSmallerThan90PercentOfTheScreen(adjustedWidth, getWidth());
							
			if ( centerIt )
			{
				bannerViewLeftMargin = (adjustedWidth / 2) - (rawImageLandscape.getWidth() / 2);
				adjustedWidth = rawImageLandscape.getWidth();
				adjustedHeight = rawImageLandscape.getHeight();
			} else {
				// Stretches to full screen width and keeps the aspect ratio, e.g. screen 1080 and
				// image 728x90 give round(1080 / 8.089) = 134.
				adjustedHeight = Math.round( adjustedWidth / aspectRatio );
				bannerViewLeftMargin = 0;
			}
				
			imageLandscape = Bitmap.createScaledBitmap(rawImageLandscape, adjustedWidth, adjustedHeight, true);
				
		}
	}
	
	private void scalePortrait() {
		
		if ( DeviceInfo.isLandscape() ) // Device is to be used horizontally
		{ 
			adjustedWidth = DeviceInfo.getScreenWidth();
			bannerViewLeftMargin = (adjustedWidth / 2) - (rawImagePortrait.getWidth() / 2);
			adjustedWidth = rawImagePortrait.getWidth();
			adjustedHeight = rawImagePortrait.getHeight();
			imagePortrait = Bitmap.createScaledBitmap(rawImagePortrait, adjustedWidth, adjustedHeight, true);				
		} else { // Device used vertically
			
			float aspectRatio = rawImagePortrait.getWidth() / (float)rawImagePortrait.getHeight();
				
			adjustedWidth = DeviceInfo.getScreenWidth();
			boolean centerIt = isBannerSmallerThan90PercentOfTheScreen(adjustedWidth, getWidth());
							
			if ( centerIt )
			{
				bannerViewLeftMargin = (adjustedWidth / 2) - (rawImagePortrait.getWidth() / 2);
				adjustedWidth = rawImagePortrait.getWidth();
				adjustedHeight = rawImagePortrait.getHeight();
			} else {
				adjustedHeight = Math.round( adjustedWidth / aspectRatio );
				bannerViewLeftMargin = 0;
			}
				
			imagePortrait = Bitmap.createScaledBitmap(rawImagePortrait, adjustedWidth, adjustedHeight, true);
				
		}
	}
	
}
