/*
 * Creates GameJobService through Robolectric and checks that both onStartJob and onStopJob return
 * false for an empty JobParameters.
 */
package com.lanveria.push.gcm;

import static org.junit.Assert.assertFalse;

import com.firebase.jobdispatcher.JobParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameJobServiceTest {

	@Test
	public void jobRunsAndLeavesNoWork() {
		GameJobService service = Robolectric.buildService(GameJobService.class).create().get();
		JobParameters job = new JobParameters() {
		};
		// In the JobService contract, false from onStartJob means no work goes on in the
		// background, and false from onStopJob asks for no reschedule.
		assertFalse(service.onStartJob(job));
		assertFalse(service.onStopJob(job));
	}
}
