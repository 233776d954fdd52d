/*
 * Gathers device, network, screen and locale facts for the SDK's requests. It also validates
 * cached creative files. The advertising id is fetched on a background thread into a volatile
 * field, and getDeviceInfo and printDebugInfo read whatever that field holds at the time, so it
 * stays empty until a fetch finishes. A cached creative counts as present only when its stored id
 * matches and its file exists; a match is then handed to the matching static file field on EvvoZo,
 * and for some keys a load callback fires.
 */
package com.evvozo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.evvozo.internal.AdvertisingIdClient;
import com.evvozo.sdk.EvvoZo;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that read device state through EvvoZo.mainActivity; when it is null most of
 * them log a warning and return false, 0 or null.
 */
public class DeviceInfo
{
	// ###########################################################################
	// # DATA
	// ###########################################################################

	private static volatile String googleAdvertisingID				= "";


	// ###########################################################################
	// # ACTIONS
	// ###########################################################################

	// -------------------- DEVICE INFO

	public static void printDebugInfo()
	{
		// getUserCountry may return null here, which is then logged as "null".
		AddictiveLog.Info("Addictive Ads UUID:  " + EvvoZo.appID);
		AddictiveLog.Info("Addictive Ads SDK:   " + EvvoZo.sdkVersion);
		AddictiveLog.Info("Addictive Ads Test:  " + EvvoZo.testMode);
		AddictiveLog.Info("Android API Level:   " + Build.VERSION.SDK_INT);
		AddictiveLog.Info("Android Version:     " + Build.VERSION.RELEASE);
		AddictiveLog.Info("Device Manufacturer: " + Build.MANUFACTURER);
		AddictiveLog.Info("Device Model:        " + Build.MODEL);
		AddictiveLog.Info("Device Location:     " + getUserCountry());
		AddictiveLog.Info("GAID:\t\t\t\t" + googleAdvertisingID);
	}


	// ###########################################################################
	// # ACTIONS
	// ###########################################################################

	// -------------------- GOOGLE ADVERTISING ID

	public static void getGoogleAdvertisingID()
	{
		// This is a reference comparison against the initial literal. It holds until a fetch
		// stores an id, so while tracking is limited or fetches fail, each call starts another
		// thread. Calls made before a running fetch finishes also start their own threads.
		if (googleAdvertisingID == "")
		{
			new Thread(new Runnable() {
				@Override
				public void run()
				{
					try
					{
						// A null mainActivity makes this throw on the worker thread. The catch
						// below only prints that exception.
						AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(EvvoZo.mainActivity.getApplicationContext());
						// When the user limits ad tracking, no id is stored, and getDeviceInfo
						// sends an empty gaid.
						if (!adInfo.isLimitAdTrackingEnabled())
						{
							// The field is volatile, so this write is visible to readers on other
							// threads.
							googleAdvertisingID = adInfo.getId();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}).start();
		}
	}


	// ###########################################################################
	// # GETTER
	// ###########################################################################

	// -------------------- NETWORK

	public static boolean isNetworkAvailable()
	{
		if(EvvoZo.mainActivity != null)
		{
			ConnectivityManager connectivityManager = (ConnectivityManager)EvvoZo.mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

			// getActiveNetworkInfo returns null when no network is active, which yields false.
			return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		}
		else
		{
			AddictiveLog.Warning("The main activity is null");
		}
		return false;
	}

	// -------------------- PERMISSION

	public static boolean isPermissionAvailable(String pPermission)
	{
		if (EvvoZo.mainActivity != null)
		{
			PackageManager packageManager = EvvoZo.mainActivity.getPackageManager();

			// Checks the permission against the host app's own package.
			return packageManager.checkPermission(pPermission, EvvoZo.mainActivity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
		}
		else
		{
			AddictiveLog.Warning("The main activity is null");
		}
		return false;
	}

	// -------------------- DEVICE

	public static JSONObject getDeviceInfo() throws JSONException
	{
		// Returns null without an activity, so callers must check for null before using the
		// result.
		if(EvvoZo.mainActivity != null)
		{
			JSONObject deviceInfoJsonObject = new JSONObject();
			deviceInfoJsonObject.put("platform", "android");
			deviceInfoJsonObject.put("api", Build.VERSION.SDK_INT);
			deviceInfoJsonObject.put("os", Build.VERSION.RELEASE);
			deviceInfoJsonObject.put("manufacturer", Build.MANUFACTURER);
			deviceInfoJsonObject.put("model", Build.MODEL);
			// These sizes are raw pixels for the current orientation. They come from the same
			// helpers isLandscape uses.
			deviceInfoJsonObject.put("width", getScreenWidth());
			deviceInfoJsonObject.put("height", getScreenHeight());
			deviceInfoJsonObject.put("connType", getConnectionType());
			// This is empty until getGoogleAdvertisingID's background thread has stored an id.
			deviceInfoJsonObject.put("gaid", googleAdvertisingID);

			return deviceInfoJsonObject;
		}
		else
		{
			AddictiveLog.Warning("The main activity is null");
		}
		return null;
	}

	// -------------------- LOCATION

	public static String getUserCountry()
	{
		if (EvvoZo.mainActivity != null)
		{
			Context context = EvvoZo.mainActivity.getApplicationContext();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The country is tried from the SIM first, then from the network on non-CDMA phones,
			// then from the default locale. For example, a SIM code of "US" returns "us". The
			// locale fallback can be empty when the locale has no country.
			String simCountry = tm.getSimCountryIso();
			if (simCountry != null && simCountry.length() == 2)
			{ // SIM country code is available
				return simCountry.toLowerCase(Locale.US);
			}
			else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
			{ // network country is only used on non-CDMA devices
				String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2)
				{ // network country code is available
					return networkCountry.toLowerCase(Locale.US);
				}
			}
			return Locale.getDefault().getCountry().toLowerCase(Locale.US);
		}
		else
		{
			AddictiveLog.Warning("The main activity is null");
		}
		return null;
	}

	// -------------------- SCREEN

	public static int getScreenWidth()
	{
		if (EvvoZo.mainActivity != null)
		{
			// Fills the metrics for the activity's default display. getScreenHeight reads the same
			// metrics, so the two sizes always describe one orientation.
			DisplayMetrics displayMetrics = new DisplayMetrics();
			EvvoZo.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			return displayMetrics.widthPixels;
		}
		else
		{
			AddictiveLog.Warning("The main activity is null");
		}
		return 0;
	}

	public static int getScreenHeight()
	{
		if (EvvoZo.mainActivity != null)
		{
			DisplayMetrics displayMetrics = new DisplayMetrics();
			EvvoZo.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			return displayMetrics.heightPixels;
		}
		else
		{
			AddictiveLog.Warning("The main activity is null");
		}
		return 0;
	}

	// -------------------- CONVERTER

	public static int dipToPixel(int dip)
	{
		if (EvvoZo.mainActivity != null)
		{
			float scale = EvvoZo.mainActivity.getApplicationContext().getResources().getDisplayMetrics().density;
			// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 25 dip at
			// density 1.5 gives 37.5 + 0.5 = 38.0, which becomes 38.
			return (int)(dip * scale + 0.5f);
		}
		else
		{
			AddictiveLog.Warning("The main activity is null");
		}
		return 0;
	}

	// -------------------- LANDSCAPE

	public static boolean isLandscape()
	{
		// Without an activity both sizes are 0, so this returns false. A square screen is also not
		// landscape.
		return getScreenWidth() > getScreenHeight();
	}

	// -------------------- CONNECTION TYPE

	// 1 = WiFi, 2 = mobile, -1 = unknown
	public static int getConnectionType()
	{
		// Without an activity this returns 0, a value the codes above do not list. Any active
		// network that is neither Wi-Fi nor mobile gives -1.
		if (EvvoZo.mainActivity != null)
		{
			ConnectivityManager connectivityManager = (ConnectivityManager)EvvoZo.mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

			if (networkInfo == null)
			{
				return -1;
			}
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				return 1;
			}
			else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				return 2;
			}
			else
			{
				return -1;
			}
		}
		else
		{
			AddictiveLog.Warning("The main activity is null");
		}
		return 0;
	}


	// ###########################################################################
	// # IS IT AN EMULATOR
	// ###########################################################################

	public static boolean isTheAppRunningOnSimulator()
	{
		// Even on an emulator this returns false while no activity is set, although isItEmulator
		// itself does not need one.
		if(EvvoZo.mainActivity != null)
		{
			if (isItEmulator())
			{
				// Finding an emulator also turns EvvoZo.testMode on; nothing here turns it
				// back off.
				EvvoZo.testMode = true;
				return true;
			}
		}
		return false;
	}

	public static boolean isItEmulator()
	{
		// Each check is a substring test, and any single match counts. For example, a fingerprint
		// containing "generic" is enough.
		return Build.MODEL.contains("google_sdk") ||
				Build.MODEL.contains("Emulator") ||
				Build.MODEL.contains("Android SDK") ||
				Build.FINGERPRINT.contains("generic") ||
				Build.FINGERPRINT.contains("vbox");
	}


	// ###########################################################################
	// # IS THIS FILE EXIST IN LOCAL STORAGE
	// ###########################################################################

	public static boolean isThisFileExistInLocalStorage(String creativeId, String creativeKey)
	{
		// Get the last creative id stored for this key
		SharedPreferences sharedPreferences = EvvoZo.mainActivity.getPreferences(Context.MODE_PRIVATE);
		// Needs EvvoZo.mainActivity set, and EvvoZo.instance set for keys that fire a callback.
		// creativeKey serves as both the preference key and the cache file name. The fallback
		// value is used when no id has been stored for the key yet.
		String cachedCreativeId = sharedPreferences.getString(creativeKey, "CreativeIdKeyDoesNotExist");

		// Check the creative file
		File cachedFile = new File(EvvoZo.mainActivity.getApplicationContext().getCacheDir() + "/" + creativeKey);

		// Both creative id and file must correspond for the creative file to be valid
		if(cachedCreativeId.equals(creativeId))
		{
			// Even with a matching id, a path that exists but is not a regular file returns false
			// and stores nothing.
			if (cachedFile.exists())
			{
				if(cachedFile.isFile())
				{
					// An unlisted key leaves this false, so the method returns false even though
					// the file is valid. Only the four portrait and video keys fire a loaded
					// callback; the landscape keys only set their field.
					boolean fileExist = false;
					// Assign the cached file depending on the creative key
					if(creativeKey.equals("EvvoZoBannerPortraitKey"))
					{
						EvvoZo.bannerPortraitImageCachedInApp = cachedFile;
						fileExist = true;
						EvvoZo.instance.OnBannerLoaded();
					}
					else if(creativeKey.equals("EvvoZoBannerLandscapeKey"))
					{
						EvvoZo.bannerLandscapeImageCachedInApp = cachedFile;
						fileExist = true;
					}
					else if(creativeKey.equals("EvvoZoFullscreenPortraitKey"))
					{
						EvvoZo.fullscreenPortraitImageCachedInApp = cachedFile;
						fileExist = true;
						EvvoZo.instance.OnFullscreenLoaded();
					}
					else if(creativeKey.equals("EvvoZoFullscreenLandscapeKey"))
					{
						EvvoZo.fullscreenLandscapeImageCachedInApp = cachedFile;
						fileExist = true;
					}
					else if(creativeKey.equals("EvvoZoVideoKey"))
					{
						EvvoZo.videoFileCachedInApp = cachedFile;
						fileExist = true;
						EvvoZo.instance.OnVideoLoaded();
					}
					else if(creativeKey.equals("EvvoZoEndCardPortraitKey"))
					{
						EvvoZo.endCardPortraitImageCachedInApp = cachedFile;
						fileExist = true;
						EvvoZo.instance.OnEndCardLoaded();
					}
					else if(creativeKey.equals("EvvoZoEndCardLandscapeKey"))
					{
						EvvoZo.endCardLandscapeImageCachedInApp = cachedFile;
						fileExist = true;
					}
					return fileExist;
				}
				else
				{
					return false;
				}
			}
			else
			{
				// This rewrites the same id. A later call with that id then passes the id check,
				// and only the file's presence decides the result.
				storeCreativeId(sharedPreferences, creativeId, creativeKey);
				return false;
			}
		}
		else
		{
			// A different id replaces the stored one, so a file left under this key from an older
			// creative is never accepted.
			storeCreativeId(sharedPreferences, creativeId, creativeKey);
			return false;
		}
	}

	private static void storeCreativeId(SharedPreferences sharedPreferences, String creativeId, String creativeKey)
	{
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(creativeKey, creativeId);
		// commit writes synchronously and returns a success flag that is ignored here.
		editor.commit();
	}


	// ###########################################################################
	// # DELETE CACHED FILE
	// ###########################################################################

	public static void deleteCachedFile(Context context, String filename)
	{
		// Uses the given context rather than mainActivity. A missing file or a directory is left
		// alone, and the result of delete is ignored.
		File dir = context.getCacheDir();
		if (dir!= null && dir.isDirectory())
		{
			File file = new File(dir,filename);
			if (file.exists() && file.isFile())
			{
				file.delete();
			}
		}
	}

}
