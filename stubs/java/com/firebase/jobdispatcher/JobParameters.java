// Stand-in for firebase JobDispatcher's JobParameters: describes the job being run.
package com.firebase.jobdispatcher;

public interface JobParameters {
}
