/*
 * Defines the backend endpoint URLs and sends GET and POST requests through one shared instance.
 * Each request first asks DeviceInfo.isNetworkAvailable. When that returns false, only a warning
 * is logged and the callback goes to no task. Otherwise a new TaskServer is built around the
 * callback and executed with the URI, the method name and, for POST, the body and an id.
 */
package com.evvozo.server;

import com.evvozo.util.AddictiveLog;
import com.evvozo.util.DeviceInfo;

public class AddictiveServer
{
	// ###########################################################################
	// # DATA
	// ###########################################################################

	// The system property evvozo.server, a base URL ending in "/", points the SDK at another backend.
	private static final String BASE_URL = System.getProperty("evvozo.server", "https://dev.sdk-backend.example/");

	/**
	 * The endpoints are concatenated once, when the class is initialized, so setting the property
	 * later changes nothing. The base must end in "/" for "sdk/..." to join correctly.
	 */
	public static final String ENDPOINT_SESSION = BASE_URL + "sdk/session";
	public static final String ENDPOINT_AD = BASE_URL + "sdk/ad";
	public static final String ENDPOINT_IMPRESSION = BASE_URL + "sdk/impression";
	public static final String ENDPOINT_CLICK = BASE_URL + "sdk/click";

	private static AddictiveServer instance;


	// ###########################################################################
	// # INITIALIZATION
	// ###########################################################################

	private AddictiveServer() { }

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static AddictiveServer getInstance()
	{
		if (instance == null)
		{
			instance = new AddictiveServer();
		}

		return instance;
	}


	// ###########################################################################
	// # ACTIONS
	// ###########################################################################

	// -------------------- POST

	public void doPost(String uri, TaskComplete callback, String postData)
	{
		// Delegates with an empty id, so both POST forms hand TaskServer four arguments.
		doPost(uri, callback, postData, "");
	}

	public void doPost(String uri, TaskComplete callback, String postData, String id)
	{
		if(DeviceInfo.isNetworkAvailable())
		{
			TaskServer task = new TaskServer(callback);
			// Each call builds a fresh task, because one task object is used for one request.
			task.execute(uri, "POST", postData, id);
		}
		else {
			AddictiveLog.Warning("No network available");
		}
	}

	// -------------------- GET

	public void doGet(String uri, TaskComplete callback)
	{
		if(DeviceInfo.isNetworkAvailable())
		{
			TaskServer task = new TaskServer(callback);
			task.execute(uri, "GET");
		}
		else {
			AddictiveLog.Warning("No network available");
		}
	}

}
