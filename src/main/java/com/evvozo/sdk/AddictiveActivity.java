/*
 * Shows a fullscreen or video ad in its own full-screen activity, set up through static fields
 * that the ad fills before starting it, plus a clickUrl extra. onCreate builds a RelativeLayout
 * and adds either a playing VideoView or the image for the current orientation with a close
 * button. A finished video is swapped for its end card in place. Clicks and closes finish the
 * activity and report through EvvoZo.instance. finish clears instance and addictiveFullscreen,
 * while adUnitType and addictiveVideo keep their values.
 */
package com.evvozo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.evvozo.fullscreen.AddictiveFullscreen;
import com.evvozo.fullscreen.CloseButton;
import com.evvozo.util.DeviceInfo;
import com.evvozo.video.AddictiveVideo;

public class AddictiveActivity extends Activity {
	
	/**
	 * Set in onCreate and cleared in finish, so it is non-null only while this activity is open.
	 */
	public static AddictiveActivity instance = null;
	/**
	 * Must be assigned before the activity starts; onCreate dereferences it.
	 */
	public static AddictiveFullscreen addictiveFullscreen = null;
	/**
	 * Set by the AddictiveVideo constructor and not cleared by finish, so it points at the latest
	 * video ad created.
	 */
	public static AddictiveVideo addictiveVideo = null;
	/**
	 * The kind of ad the next start shows: "videoAd" plays addictiveVideo, any other value shows
	 * addictiveFullscreen.
	 */
	public static String adUnitType = null;
	/**
	 * Root of the content view: index 0 holds the image or video and, for images, index 1 the
	 * close button, which Host.adView relies on.
	 */
	private RelativeLayout layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	
		super.onCreate(savedInstanceState);
		// Set early so that a video ad's hide() can finish this activity as soon as it exists.
		instance = this;
		
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		layout = new RelativeLayout(this);
		layout.setGravity(Gravity.TOP);
		setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		// Nothing here resets adUnitType, so it keeps its last value from one start to the next.
		if ( isVideo() ) {
			addVideo();
		} else if ( DeviceInfo.isLandscape() ) {
			addImage(addictiveFullscreen.getLandscapeImage());
		} else {
			addImage(addictiveFullscreen.getPortraitImage());
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Clearing the statics keeps later callers from finishing or using a closed activity.
		instance = null;
		addictiveFullscreen = null;
	}

	private boolean isVideo()
	{
		return "videoAd".equals(adUnitType);
	}

	private void addVideo()
	{
		VideoView videoView = new VideoView(this);
		// Plays the file that AddictiveVideo stored at its step 1, so the field must be set before
		// show.
		videoView.setVideoURI(Uri.fromFile(EvvoZo.videoFileCachedInApp));

		// When the video ends its end card replaces it, with the close button.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mediaPlayer) {
				EvvoZo.instance.OnVideoFinished();
				// Removing the VideoView first puts the end card at index 0 and its close button
				// at index 1.
				layout.removeAllViews();
				if ( DeviceInfo.isLandscape() ) {
					addImage(addictiveVideo.getLandscapeImage());
				} else {
					addImage(addictiveVideo.getPortraitImage());
				}
				EvvoZo.instance.OnEndCardDisplayed();
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				// Returning true marks the error handled, so VideoView shows no error dialog and
				// does not call the completion listener.
				finish();
				EvvoZo.instance.OnVideoError();
				return true;
			}
		});

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(videoView, params);
		videoView.start();
	}
	
	private void addImage(Bitmap image)
	{
	
		ImageView imageView = new ImageView( getApplicationContext() );
		imageView.setBackgroundColor(Color.BLACK);
	
		imageView.setImageBitmap(image);
		
		imageView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) {
				
				// Reads the extra that the ad's show put on the starting intent.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("clickUrl")));
				startActivity(browserIntent);
				// Must run before finish(), which sets addictiveFullscreen to null.
				if ( isVideo() ) {
					addictiveVideo.click();
					finish();
					EvvoZo.instance.OnEndCardClicked();
				} else {
					addictiveFullscreen.click();
					finish();
					EvvoZo.instance.OnFullscreenClicked();
				}
			}
				
		});
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		layout.addView(imageView, params);
		
		// Added after the image so the button draws above it.
		addCloseButton();
	}
	
	private void addCloseButton() {
		ImageView closeButton = new ImageView(this);
		closeButton.setImageDrawable(CloseButton.getCloseButton());
		closeButton.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				// finish runs before the callbacks, so a listener that reacts to the close already
				// sees instance as null.
				finish();
				if ( isVideo() ) {
					EvvoZo.instance.OnEndCardClosed();
					EvvoZo.instance.OnVideoClosed();
				} else {
					EvvoZo.instance.OnFullscreenClosed();
				}
			}
		});
		// A 40 dp square, inset 20 dp from the top-right corner.
		int size = DeviceInfo.dipToPixel(40);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
		
		int margin = DeviceInfo.dipToPixel(20);
		params.rightMargin = margin;
		params.topMargin = margin;
		
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_TOP);
		
		layout.addView(closeButton, params);
	}

}
