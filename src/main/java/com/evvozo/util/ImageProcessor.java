/*
 * Loads cached creative images from disk and stretches them to the full screen size, ignoring
 * aspect ratio. Each public getter decodes the file through getCachedImage, then scales it with a
 * size read from DeviceInfo. Width and height are swapped when the device's current orientation
 * differs from the image's, so landscape images always come back wide and portrait images tall.
 */
package com.evvozo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageProcessor
{

	// ###########################################################################
	// # FILE PROCESSING
	// ###########################################################################

	// -------------------- SCALING

	private static Bitmap scaleLandscape(Bitmap rawImageLandscape)
	{
		// Precondition: an activity must be set, because otherwise both sizes are 0 and
		// createScaledBitmap rejects a zero size. For example, on a 1080x1920 portrait screen
		// isLandscape is false, so the image is scaled to 1920x1080.
		Bitmap imageLandscape;
		if(DeviceInfo.isLandscape())
		{
			imageLandscape = Bitmap.createScaledBitmap(rawImageLandscape, DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight(), true);
		}
		else
		{
			imageLandscape = Bitmap.createScaledBitmap(rawImageLandscape, DeviceInfo.getScreenHeight(), DeviceInfo.getScreenWidth(), true);
		}
		return imageLandscape;
	}

	/**
	 * For example, on a 1920x1080 landscape screen this scales to 1080x1920, giving a tall image.
	 */
	private static Bitmap scalePortrait(Bitmap rawImagePortrait)
	{
		Bitmap imagePortrait;
		if(DeviceInfo.isLandscape())
		{
			imagePortrait = Bitmap.createScaledBitmap(rawImagePortrait, DeviceInfo.getScreenHeight(), DeviceInfo.getScreenWidth(), true);
		}
		else
		{
			imagePortrait = Bitmap.createScaledBitmap(rawImagePortrait, DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight(), true);
		}
		return imagePortrait;
	}

	// -------------------- GETTER

	public static Bitmap getLandscapeImage(File file)
	{
		Bitmap rawImageLandscape = getCachedImage(file);
		// A file that is gone or not an image gives no bitmap, and then no image.
		return rawImageLandscape == null ? null : scaleLandscape(rawImageLandscape);
	}

	public static Bitmap getPortraitImage(File file)
	{
		Bitmap rawImagePortrait = getCachedImage(file);
		return rawImagePortrait == null ? null : scalePortrait(rawImagePortrait);
	}


	// -------------------- GET CACHED IMAGE

	public static Bitmap getCachedImage(File filePath)
	{
		// Returns null for a missing or unreadable file. It also returns null when the data cannot
		// be decoded as an image, because decodeStream returns null in that case.
		FileInputStream input = null;
		Bitmap bitmapImage = null;

		if(!filePath.exists())
		{
			return null;
		}

		try
		{
			input = new FileInputStream(filePath);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return null;
		}

		bitmapImage = BitmapFactory.decodeStream(input);

		try
		{
			// A failure to close is only printed, and the decoded bitmap is still returned.
			input.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return bitmapImage;
	}


}
