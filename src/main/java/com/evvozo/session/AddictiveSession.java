/*
 * Posts the session request as soon as it is constructed and is its own callback. A valid reply
 * fills SessionData and reports OnSessionStarted; a reply that setData rejects clears
 * EvvoZo.session and reports OnSessionError. Until the reply arrives, getSessionData returns a
 * SessionData that has not been filled yet.
 */
package com.evvozo.session;

import com.evvozo.internal.PostDataFactory;
import com.evvozo.sdk.EvvoZo;
import com.evvozo.server.AddictiveServer;
import com.evvozo.server.TaskComplete;
import com.evvozo.util.AddictiveLog;

import org.json.JSONException;

/**
 * Starts a session with the backend and keeps its data for the ad requests.
 */
public class AddictiveSession implements TaskComplete
{
	private SessionData sessionData = new SessionData();

	public AddictiveSession()
	{
		AddictiveServer.getInstance().doPost(AddictiveServer.ENDPOINT_SESSION, this, PostDataFactory.PostDataType.SESSION.toString());
	}

	public SessionData getSessionData()
	{
		return sessionData;
	}

	public void onTaskComplete(Object data)
	{
		try
		{
			sessionData.setData(data.toString());
			AddictiveLog.Info("Session started: " + sessionData.getSessionID());
			EvvoZo.instance.OnSessionStarted();
		}
		catch (JSONException ex)
		{
			// A refused session leaves the SDK without one, so ad calls report OnSessionError.
			AddictiveLog.Error(ex.getMessage());
			EvvoZo.session = null;
			EvvoZo.instance.OnSessionError();
		}
	}
}
