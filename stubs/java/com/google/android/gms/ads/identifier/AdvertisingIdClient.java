// Stand-in for Play services' AdvertisingIdClient (com.google.android.gms:play-services-ads-identifier).
// Play services are not on these machines: the id is the system property "gms.advertising.id";
// with none set, Play services count as not available.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AdvertisingIdClient {

	public static final String ID_PROPERTY = "gms.advertising.id";

	public static final class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	/**
	 * Blocks until the service connection is answered on the main thread, as Play services do;
	 * so it must not be called on the main thread.
	 */
	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
		}
		final String id = System.getProperty(ID_PROPERTY);
		if (id == null) {
			throw new GooglePlayServicesNotAvailableException();
		}
		final CountDownLatch connected = new CountDownLatch(1);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connected.countDown();
			}
		});
		try {
			if (!connected.await(60, TimeUnit.SECONDS)) {
				throw new IOException("Timed out waiting for the service connection");
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		return new Info(id);
	}
}
