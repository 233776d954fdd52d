package com.evvozo.fullscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvozo.sdk.EvvoZo;
import com.evvozo.util.DeviceInfo;

public class FullscreenActivity extends Activity {
	
	/**
	 * Set in onCreate and cleared in finish, so it is non-null only while this activity is open.
	 */
	public static FullscreenActivity instance = null;
	/**
	 * Must be assigned before the activity starts; onCreate dereferences it.
	 */
	public static AddictiveFullscreen fullscreen = null;
	private RelativeLayout layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	
		super.onCreate(savedInstanceState);
		instance = this;
		
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		layout = new RelativeLayout(this);
		layout.setGravity(Gravity.TOP);
		setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		if ( DeviceInfo.isLandscape() ) {
			addImage(fullscreen.getLandscapeImage());
		} else {
			addImage(fullscreen.getPortraitImage());
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Clearing the statics keeps later callers from finishing or using a closed activity.
		instance = null;
		fullscreen = null;
	}
	
	private void addImage(Bitmap image)
	{
	
		ImageView bannerView = new ImageView( getApplicationContext() );
		bannerView.setBackgroundColor(Color.BLACK);
	
		bannerView.setImageBitmap(image);
		
		bannerView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) {
				
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("clickUrl")));
				startActivity(browserIntent);
				// Must run before finish(), which sets fullscreen to null.
				fullscreen.click();
				finish();
				EvvoZo.instance.OnFullscreenClicked();
			}
				
		});
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		layout.addView(bannerView, params);
		
		// Added after the image so the button draws above it.
		addCloseButton();
	}
	
	private void addCloseButton() {
		ImageView closeButton = new ImageView(this);
		closeButton.setImageDrawable(CloseButton.getCloseButton());
		closeButton.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				finish();
				EvvoZo.instance.OnFullscreenClosed();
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
