/*
 * Builds a request body from EvvoZo's static state. Every body has appId; a session body adds SDK
 * and device details, an impression or click adds the session and ad ids, and any other type is an
 * ad request. Every type but SESSION reads EvvoZo.session, so a session must exist by then.
 */
package com.evvozo.internal;

import com.evvozo.sdk.EvvoZo;
import com.evvozo.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON bodies that TaskServer posts to the backend.
 */
public class PostDataFactory
{
	public enum PostDataType
	{
		SESSION,
		BANNER,
		FULLSCREEN,
		NATIVE,
		VIDEO,
		IMPRESSION,
		CLICK,
	}

	/**
	 * @param type Name of a PostDataType
	 * @param id The ad's id for an impression or a click, otherwise unused
	 * @return The request body
	 */
	public static String getPostData(String type, String id) throws JSONException
	{
		JSONObject post = new JSONObject();
		post.put("appId", EvvoZo.appID);

		// valueOf throws IllegalArgumentException for an unknown name; "VIDEO", for example, falls
		// to default and is posted with type VIDEO.
		switch (PostDataType.valueOf(type))
		{
			case SESSION:
				post.put("sdk", EvvoZo.sdkName);
				post.put("sdkVersion", EvvoZo.sdkVersion);
				post.put("testMode", EvvoZo.testMode);
				post.put("location", DeviceInfo.getUserCountry());
				post.put("device", DeviceInfo.getDeviceInfo());
				break;
			case IMPRESSION:
			case CLICK:
				post.put("sessionId", EvvoZo.session.getSessionData().getSessionID());
				post.put("adId", id);
				break;
			default:
				// An ad request: the type tells the backend which kind of ad to send.
				post.put("sessionId", EvvoZo.session.getSessionData().getSessionID());
				post.put("type", type);
				post.put("device", DeviceInfo.getDeviceInfo());
		}
		return post.toString();
	}
}
