/*
 * Wraps android.util.Log so that every SDK line shares one tag. String.valueOf turns a null
 * message, such as a null exception message, into "null" instead of failing.
 */
package com.evvozo.util;

import android.util.Log;

/**
 * Writes the SDK's messages to the Android log under one tag.
 */
public class AddictiveLog
{
	private static final String TAG = "EvvoZo";

	public static void Error(String message)
	{
		Log.e(TAG, String.valueOf(message));
	}

	public static void Warning(String message)
	{
		Log.w(TAG, String.valueOf(message));
	}

	public static void Debug(String message)
	{
		Log.d(TAG, String.valueOf(message));
	}

	public static void Info(String message)
	{
		Log.i(TAG, String.valueOf(message));
	}
}
