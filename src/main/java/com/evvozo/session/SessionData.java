/*
 * Holds the session fields returned by the server. Every getter returns null until setData has
 * parsed a successful response.
 */
package com.evvozo.session;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionData
{
	// ###########################################################################
	// # DATA
	// ###########################################################################

	private String uuid;
	private String sdk;
	private String platform;
	private String location;
	private String userID;
	private String sessionID;


	// ###########################################################################
	// # ACTIONS
	// ###########################################################################

	// -------------------- GETTER

	public String getUUID()
	{
		return uuid;
	}

	public String getSDK()
	{
		return sdk;
	}

	public String getPlatform()
	{
		return platform;
	}

	public String getLocation()
	{
		return location;
	}

	public String getUserID()
	{
		return userID;
	}

	public String getSessionID()
	{
		return sessionID;
	}

	// -------------------- SETTER

	public void setData(String data) throws JSONException {
        // Parsing the text fails with JSONException if it is not a JSON object. The object must
        // then carry a boolean "success" key.
        JSONObject json = new JSONObject(data);
        if (json.getBoolean("success"))
        {
            // Any missing key from here on throws JSONException. Fields assigned before that point
            // keep their new values, so a failure partway through leaves the object partly
            // updated.
            JSONObject session = json.getJSONObject("data").getJSONObject("session");

            uuid = session.getString("uuid");
            sdk = session.getString("sdk");
            platform = session.getString("platform");
            location = session.getString("location");
            userID = session.getString("userId");
            // The session id comes from the server's "_id" key.
            sessionID = session.getString("_id");
            return;
        }
		// When success is false, the server's error.message text becomes the exception message and
		// no field is touched.
		throw new JSONException(json.getJSONObject("error").getString("message"));
    }
}
