// Stand-in for firebase JobDispatcher's JobService (the scheduler is a Play services part not
// rebuilt here): the service a scheduled job runs in.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

	/** Starts the job; true while work goes on in the background. */
	public abstract boolean onStartJob(JobParameters job);

	/** Stops the job; true to run it again later. */
	public abstract boolean onStopJob(JobParameters job);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
