/*
 * Runs one creative fetch on an AsyncTask. The background step writes the URL's bytes to a cache
 * file named by the caller, replacing any earlier file of that name. onPostExecute passes the
 * result on only when the fetch succeeded.
 */
package com.evvozo.server;

import android.os.AsyncTask;

import com.evvozo.internal.BaseAd;
import com.evvozo.internal.DownloadedMedia;
import com.evvozo.sdk.EvvoZo;
import com.evvozo.util.AddictiveLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads one creative into the app's cache directory and hands the ad a DownloadedMedia on the
 * UI thread. A failed download is logged and the ad gets no callback.
 */
public class TaskDownload extends AsyncTask<String, Void, DownloadedMedia>
{
	private BaseAd ad;
	private String fileName;

	public TaskDownload(BaseAd ad, String fileName)
	{
		this.ad = ad;
		this.fileName = fileName;
	}

	/**
	 * @param urls The creative's url
	 */
	@Override
	protected DownloadedMedia doInBackground(String... urls)
	{
		try
		{
			// Needs EvvoZo.mainActivity to be set; a null there is caught below like any other
			// download error.
			File file = new File(EvvoZo.mainActivity.getApplicationContext().getCacheDir(), fileName);
			InputStream input = new URL(urls[0]).openStream();
			OutputStream output = new FileOutputStream(file);
			copy(input, output);
			output.close();
			return new DownloadedMedia(file);
		}
		catch (Exception ex)
		{
			AddictiveLog.Error("Download of " + urls[0] + " failed: " + ex);
			return null;
		}
	}

	@Override
	protected void onPostExecute(DownloadedMedia media)
	{
		if (media != null)
			ad.onTaskComplete(media);
	}

	/**
	 * Copies the whole input into the output and closes the input.
	 */
	static void copy(InputStream input, OutputStream output) throws IOException
	{
		byte[] buffer = new byte[8192];
		int read;
		// read returns -1 only at end of stream, so a read of 0 bytes just loops again. TaskServer
		// uses this same copy for reply bodies.
		while ((read = input.read(buffer)) != -1)
			output.write(buffer, 0, read);
		input.close();
	}
}
