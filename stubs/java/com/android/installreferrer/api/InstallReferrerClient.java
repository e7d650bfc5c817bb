// Stand-in for the Play Install Referrer library's InstallReferrerClient (com.android.installreferrer:installreferrer).
// The Play Store service is not on these machines: the referrer is the system property
// "installreferrer.referrer"; with none set the service answers FEATURE_NOT_SUPPORTED.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {

	public static final String REFERRER_PROPERTY = "installreferrer.referrer";

	public static final class InstallReferrerResponse {
		public static final int OK = 0;
		public static final int FEATURE_NOT_SUPPORTED = 2;

		private InstallReferrerResponse() {
		}
	}

	public static final class Builder {
		private final Context context;

		Builder(Context context) {
			this.context = context;
		}

		public InstallReferrerClient build() {
			return new InstallReferrerClient(context);
		}
	}

	private final Context context;
	private String referrer;

	private InstallReferrerClient(Context context) {
		this.context = context;
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	/**
	 * Answers on the main thread, as the service connection does.
	 */
	public void startConnection(final InstallReferrerStateListener listener) {
		referrer = System.getProperty(REFERRER_PROPERTY);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInstallReferrerSetupFinished(
						referrer == null ? InstallReferrerResponse.FEATURE_NOT_SUPPORTED : InstallReferrerResponse.OK);
			}
		});
	}

	public ReferrerDetails getInstallReferrer() throws RemoteException {
		if (referrer == null) {
			throw new RemoteException("not connected");
		}
		return new ReferrerDetails(referrer);
	}

	/**
	 * Closes the service connection; the referrer can no longer be read through it.
	 */
	public void endConnection() {
		referrer = null;
	}
}
