/*
 * Binds to the advertising-id service and blocks until the binder arrives through a one-slot
 * queue. It then makes two raw binder transactions and unbinds in every case. onServiceConnected
 * is delivered on the main thread, so a caller blocking that same thread would only wait out the
 * 10-second poll.
 */
package com.evvozo.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Reads the advertising id from the advertising-id service of Google Play services. It waits for
 * the service, so it must not run on the UI thread. Without Google Play services it throws.
 */
public class AdvertisingIdClient
{
	private static final String GMS_PACKAGE = "com.google.android.gms";
	private static final String SERVICE_INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	public static final class AdInfo
	{
		private final String id;
		private final boolean limitAdTrackingEnabled;

		AdInfo(String id, boolean limitAdTrackingEnabled)
		{
			this.id = id;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId()
		{
			return id;
		}

		public boolean isLimitAdTrackingEnabled()
		{
			return limitAdTrackingEnabled;
		}
	}

	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception
	{
		// Throws NameNotFoundException when Google Play services are not installed.
		context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);

		// Capacity 1 with offer: a second connection callback is dropped instead of blocking the
		// callback.
		final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				binders.offer(service);
			}

			public void onServiceDisconnected(ComponentName name) { }
		};

		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		intent.setPackage(GMS_PACKAGE);
		// This throws before the try, so unbindService is not called on this path.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
			throw new IllegalStateException("Advertising id service not available");

		try
		{
			IBinder binder = binders.poll(10, TimeUnit.SECONDS);
			if (binder == null)
				throw new TimeoutException("Advertising id service did not connect");
			// Call 1 returns the id; call 2 returns the limit-ad-tracking flag.
			Parcel idReply = transact(binder, 1);
			Parcel limitReply = transact(binder, 2);
			// The id reply holds a string and the flag reply an int; any nonzero value means
			// tracking is limited.
			AdInfo adInfo = new AdInfo(idReply.readString(), limitReply.readInt() != 0);
			idReply.recycle();
			limitReply.recycle();
			return adInfo;
		}
		finally
		{
			// Runs on success, on timeout and on a failed transaction alike, so the binding is
			// released before the method returns or throws.
			context.unbindService(connection);
		}
	}

	/**
	 * Returns the reply parcel for the caller to read and recycle; only the request parcel is
	 * recycled here.
	 */
	private static Parcel transact(IBinder binder, int code) throws Exception
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken(SERVICE_INTERFACE);
			if (code == 2)
				data.writeInt(1);
			binder.transact(code, data, reply, 0);
			// readException rethrows an exception that the service wrote into the reply, so a
			// remote failure shows up here and not as a bad read later.
			reply.readException();
			return reply;
		}
		finally
		{
			data.recycle();
		}
	}
}
