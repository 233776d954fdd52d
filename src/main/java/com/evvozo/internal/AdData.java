/*
 * Holds one parsed ad reply for the ad classes: setData checks the envelope, then keeps the id,
 * the click URL and the creative objects that the ad's type needs. The getters read those objects
 * with opt calls, so a missing key gives an empty string or 0. Each getter needs setData to have
 * filled its object first; a creative getter for an object this type never fills finds it null.
 */
package com.evvozo.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad as the backend describes it: its id, click URL and creatives.
 */
public class AdData
{
	// ###########################################################################
	// # DATA
	// ###########################################################################

	public enum AdType
	{
		BANNER,
		FULLSCREEN,
		NATIVE,
		VIDEO,
	}

	private AdType type;
	private String id;
	private String clickUrl;
	private JSONObject landscape;
	private JSONObject portrait;
	private JSONObject video;

	public AdData(AdType type)
	{
		this.type = type;
	}

	// ###########################################################################
	// # ACTIONS
	// ###########################################################################

	// -------------------- SETTER

	public void setData(String data) throws JSONException
	{
		// Like SessionData: a refused reply throws the server's message as a JSONException.
		JSONObject json = new JSONObject(data);
		if (!json.getBoolean("success"))
			throw new JSONException(json.getJSONObject("error").getString("message"));

		// The expected shape is {"success":true,"data":{"ad":{...}}}. getString and getJSONObject
		// throw JSONException on a missing key, so one absent field fails the whole load.
		JSONObject ad = json.getJSONObject("data").getJSONObject("ad");
		id = ad.getString("_id");
		clickUrl = ad.getString("clickUrl");
		// A native ad is only a link. A video ad's images are its end cards.
		if (type != AdType.NATIVE)
		{
			landscape = ad.getJSONObject("landscape");
			portrait = ad.getJSONObject("portrait");
		}
		if (type == AdType.VIDEO)
			video = ad.getJSONObject("video");
	}

	// -------------------- GETTER

	public String getId()
	{
		return id;
	}

	public String getClickUrl()
	{
		return clickUrl;
	}

	public String getLandscapeId()
	{
		// opt reads make an absent field an empty string here, or 0 in the width and height
		// getters, rather than an exception.
		return landscape.optString("_id");
	}

	public String getLandscapeUrl()
	{
		return landscape.optString("url");
	}

	public int getLandscapeWidth()
	{
		return landscape.optInt("width");
	}

	public int getLandscapeHeight()
	{
		return landscape.optInt("height");
	}

	public String getPortraitId()
	{
		return portrait.optString("_id");
	}

	public String getPortraitUrl()
	{
		return portrait.optString("url");
	}

	public int getPortraitWidth()
	{
		return portrait.optInt("width");
	}

	public int getPortraitHeight()
	{
		return portrait.optInt("height");
	}

	public String getVideoId()
	{
		return video.optString("_id");
	}

	public String getVideoUrl()
	{
		return video.optString("url");
	}
}
