/*
 * Handles scheduled JobDispatcher jobs by logging one debug message and finishing at once, so no
 * work keeps running.
 */
package com.lanveria.push.gcm;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * Scheduled job that only logs and reports no remaining work.
 */
public class GameJobService extends JobService {
    private static final String TAG = "GameJobService";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "Performing long running task in scheduled job");
        // False reports the job already finished, so jobFinished is never called.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False asks the dispatcher not to retry a stopped job.
        return false;
    }
}
