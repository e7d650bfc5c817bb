/*
 * Drives the crash path end to end. An uncaught exception on any thread must start CrashActivity
 * with the error text and kill the process. On that screen, one button relaunches GameActivity and
 * the other exits with status 1. handleException writes a crash log into the game's log folder and
 * shows it.
 */
package com.lanveria.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.lanveria.TestSupport;
import com.lanveria.capsasusun.GameActivity;
import com.lanveria.capsasusun.R;
import com.lanveria.made.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class CrashActivityTest {

	/** An uncaught exception on a thread, as the application's handler gets it; the intent it started. */
	private static Intent crash() throws InterruptedException {
		// The throwing thread reaches the default uncaught-exception handler that the application
		// installed, not the test runner.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("boom");
			}
		});
		thread.start();
		// The join makes sure the handler has finished, so the started intent is already recorded
		// when it is read.
		thread.join();
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void uncaughtExceptionOpensCrashScreenThatRestartsOrCloses() throws Exception {
		Intent intent = crash();
		assertEquals(CrashActivity.class.getName(), intent.getComponent().getClassName());
		String error = intent.getStringExtra("error");
		assertTrue(error, error.startsWith("java.lang.IllegalStateException: boom"));
		// The handler must also kill its own process after starting the crash screen.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		CrashActivity crash = Robolectric.buildActivity(CrashActivity.class, intent).setup().get();
		assertEquals(error, ((TextView) crash.findViewById(R.id.crash_text)).getText().toString());
		// The first button must start GameActivity and finish the crash screen.
		crash.findViewById(R.id.button).performClick();
		assertEquals(GameActivity.class.getName(), shadowOf(crash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(crash.isFinishing());

		CrashActivity again = Robolectric.buildActivity(CrashActivity.class, crash()).setup().get();
		final int[] exit = { -1 };
		SecurityManager previous = System.getSecurityManager();
		// This manager records the exit status and throws, so the System.exit from the close
		// button cannot end the test JVM. checkPermission is empty so that every other check
		// passes.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			// The click must reach checkExit. If it returns normally, the test fails.
			again.findViewById(R.id.button2).performClick();
			fail("close did not end the process");
		} catch (SecurityException expected) {
		} finally {
			// The previous manager is restored even if the click throws something unexpected, so
			// later tests exit normally.
			System.setSecurityManager(previous);
		}
		// Stays -1 if checkExit never ran. A value of 1 means the close button exited with status
		// 1.
		assertEquals(1, exit[0]);
	}

	@Test
	public void handleExceptionWritesLogAndShowsIt() throws Exception {
		// startGame sets AppActivity.mActivity, which getBasePath is called on below.
		TestSupport.startGame();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrashActivity.class).putExtra("error", "boom");
		CrashActivity crash = Robolectric.buildActivity(CrashActivity.class, intent).setup().get();
		// The game keeps its log folder under the base path.
		File dir = new File(AppActivity.mActivity.getBasePath() + "/." + crash.getPackageName() + "/susunLog");
		// The folder is created first because handleException writes log.txt into it.
		dir.mkdirs();
		crash.handleException();
		String log = new String(Files.readAllBytes(new File(dir, "log.txt").toPath()), StandardCharsets.UTF_8);
		// The log must begin with the Android version and device lines and contain an app version
		// line. The text shown on screen must match the file exactly.
		assertTrue(log, log.startsWith("Android version: 35\nDevice: "));
		assertTrue(log, log.contains("\nApp version: "));
		assertEquals(log, ((TextView) crash.findViewById(R.id.crash_text)).getText().toString());
	}
}
