/*
 * Performs one HTTP exchange per task. The first two params give the URL and the method; more than
 * two make it a JSON POST, whose body PostDataFactory builds on the background thread. The reply
 * body is read in full as UTF-8, and onPostExecute passes either that string or the caught
 * exception to the single callback.
 */
package com.evvozo.server;

import android.os.AsyncTask;

import com.evvozo.internal.PostDataFactory;
import com.evvozo.util.AddictiveLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request to the ad backend off the UI thread and hands the reply text to the callback
 * on the UI thread. A failed request hands on its exception instead; its text is no valid reply,
 * so the callback's reply parsing reports the error.
 */
public class TaskServer extends AsyncTask<String, Void, Object>
{
	private TaskComplete callback;

	public TaskServer(TaskComplete callback)
	{
		this.callback = callback;
	}

	/**
	 * @param params The uri, the method and, for a POST, the post data type and the ad id
	 */
	@Override
	protected Object doInBackground(String... params)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
			connection.setRequestMethod(params[1]);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);

			// A POST reads both params[2] and params[3]; for a SESSION body, getPostData ignores
			// the id in params[3].
			if (params.length > 2)
			{
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream output = connection.getOutputStream();
				output.write(PostDataFactory.getPostData(params[2], params[3]).getBytes("UTF-8"));
				output.close();
			}

			// A refusal comes with an error status, and its body still holds the error message.
			InputStream input = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			TaskDownload.copy(input, reply);
			return reply.toString("UTF-8");
		}
		catch (Exception ex)
		{
			AddictiveLog.Error("Request to " + params[0] + " failed: " + ex);
			return ex;
		}
	}

	@Override
	protected void onPostExecute(Object result)
	{
		callback.onTaskComplete(result);
	}
}
