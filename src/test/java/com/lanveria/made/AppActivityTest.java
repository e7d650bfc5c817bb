/*
 * Tests, under Robolectric, how the game activity starts and shuts down: its two surfaces and the
 * GL thread, the boot video, the permission dialog, opening links, the queue of GL callbacks, and
 * the release of music, effects and sensor on exit. Most tests start the game through
 * TestSupport.startGame, then drive Android events by hand through Robolectric shadows. They idle
 * the main looper so that posted work runs before the checks.
 */
package com.lanveria.made;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lanveria.CommonController;
import com.lanveria.TestSupport;
import com.lanveria.capsasusun.GameActivity;
import com.lanveria.login.LoginController;
import com.lanveria.platform.interactive.NormalEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	/**
	 * The permissions the game asks for, in the order the request is expected to carry them.
	 */
	private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * Robolectric creates no real surface, so each callback registered on the view's fake holder
	 * is called by hand; idling the main looper then runs whatever the callbacks posted.
	 */
	private static void surfaceCreated(SurfaceView view) {
		SurfaceHolder holder = view.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		TestSupport.idleMain();
	}

	@Test
	public void appStartsWithBothSurfacesAndTheGlThread() {
		// Blanked before start so the value checked after start is the one init() sets.
		LoginController.PATH_UPDATE_LUA = "";
		TestSupport.clearEngineLog();
		GameActivity activity = TestSupport.startGame();

		assertEquals(GameActivity.class, CommonController.getInstance().getCommonInterface().getGameActivityClass());
		// The game view sits at index 0 and the boot view at 1, so the boot view is drawn on top
		// until it goes.
		assertEquals(2, activity.mGlFrameLayout.getChildCount());
		assertTrue(activity.mGlFrameLayout.getChildAt(0) == activity.mSurfaceView);
		assertTrue(activity.mGlFrameLayout.getChildAt(1) == activity.mBootSurfaceView);
		assertEquals(AppActivity.mScreenWidth, activity.mBootSurfaceView.getLayoutParams().width);
		// onGl returns what the lambda yields on the GL thread, here that thread's name.
		assertEquals("GLThread.Lua", TestSupport.onGl(() -> Thread.currentThread().getName()));
		assertTrue(TestSupport.engineLog().contains("engine: renderer resume"));
		// init(): login paths, ad manager, boot video
		assertEquals(activity.getFilesDir() + "/update/", CommonController.getInstance().getCommonInterface().getLuaUpdatePath());
		assertNotNull(activity.adManager);
		assertFalse(activity.isBootFinish);
		// The placeholder video cannot be played here: the boot view goes and the game view gets focus.
		surfaceCreated(activity.mBootSurfaceView);
		assertTrue(activity.isBootFinish);
		assertEquals(View.GONE, activity.mBootSurfaceView.getVisibility());
		assertTrue(activity.mSurfaceView.hasFocus());
	}

	@Test
	public void bootVideoPlaysToItsEnd() {
		// Every source is reported as 3000 ms long, so the boot video can be prepared and played
		// instead of being skipped.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		GameActivity activity = TestSupport.startGame();
		surfaceCreated(activity.mBootSurfaceView);
		assertFalse(activity.isBootFinish);
		assertEquals(View.VISIBLE, activity.mBootSurfaceView.getVisibility());
		// 100 ms past the 3000 ms length, so the completion has fired by the time of the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertTrue(activity.isBootFinish);
		assertEquals(View.GONE, activity.mBootSurfaceView.getVisibility());
	}

	@Test
	public void permissionDialog() {
		// A fresh activity with no approval stored shows the explanation dialog.
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(com.lanveria.capsasusun.R.string.permission_explain), shadowOf(dialog).getMessage());
		// The negative button here is the one that goes on: it requests all three permissions and
		// stores isApprove as true, and the activity stays open.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.idleMain();
		assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
		assertTrue(activity.getSharedPreferences("permission", Context.MODE_PRIVATE).getBoolean("isApprove", false));
		assertFalse(activity.isFinishing());

		// approved and granted: no dialog
		ShadowAlertDialog.reset();
		TestSupport.startGame();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// one taken back: the dialog again, and refusing ends the activity
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With approval stored but CAMERA denied, the dialog shows again and its positive button
		// ends the activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleMain();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void openUrlWithIntent() {
		GameActivity activity = TestSupport.startGame();
		// An empty url starts no activity.
		activity.openUrlWithIntent("", "Open");
		TestSupport.idleMain();
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.openUrlWithIntent("https://example.com/page", "Open");
		TestSupport.idleMain();
		// A real url is wrapped in a chooser whose EXTRA_INTENT is an ACTION_VIEW for that url.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/page", view.getDataString());
	}

	/** Starts a game with music, an effect and the sensor on, runs the exit, checks all was released. */
	private static void checkExit(Runnable exit) {
		GameActivity activity = TestSupport.startGame();
		String music = "/sdcard/exit.mp3";
		// A 60 s length lets the music prepare and keep playing while the exit runs.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(60000, 0));
		AppActivity.playBackgroundMusic(music, true);
		// The player is held here so its state can still be checked after the exit.
		MediaPlayer player = ReflectionHelpers.getField(AppMediaController.getInstance(), "mPlayer");
		AppActivity.playEffect("/sdcard/exit.ogg", false);
		AppAccelerometer accelerometer = AppAccelerometer.getInstance();
		assertTrue((Boolean) ReflectionHelpers.getField(accelerometer, "mAccelerometerEnabled"));
		// Cleared so that wasKilled below reflects only this exit.
		ShadowProcess.clearKilledProcesses();

		exit.run();

		assertTrue(activity.isFinishing());
		// The exit both finishes the activity and kills the process, which Robolectric only
		// records.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse((Boolean) ReflectionHelpers.getField(accelerometer, "mAccelerometerEnabled"));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertFalse(AppActivity.isBackgroundMusicPlaying());
		assertNull(ReflectionHelpers.getField(AppSoundController.getInstance(), "mSoundPool"));
	}

	@Test
	public void glCallbacksQueuedFromOtherThreadsEachRunOnce() throws Exception {
		// Two threads queue 50000 callbacks each while this thread drains the queue through
		// onGLCallBack, so queuing and draining overlap.
		final GameActivity activity = TestSupport.startGame();
		final AtomicInteger runs = new AtomicInteger();
		Thread[] queuers = new Thread[2];
		for (int t = 0; t < queuers.length; t++) {
			queuers[t] = new Thread(() -> {
				for (int i = 0; i < 50000; i++) {
					activity.runOnGlCallback(gl -> runs.incrementAndGet());
				}
			});
			queuers[t].start();
		}
		// Draining stops once all 100000 callbacks have run, or after 200000 passes if the queuers
		// are slower; the loop after the joins takes what remains, and a lost or doubled callback
		// makes the count differ from 100000.
		for (int i = 0; i < 200000 && runs.get() < 100000; i++) {
			// The callbacks ignore their GL argument, so null is passed.
			activity.onGLCallBack(null);
		}
		queuers[0].join();
		queuers[1].join();
		for (int i = 0; i < 100000 && runs.get() < 100000; i++) {
			activity.onGLCallBack(null);
		}
		assertEquals(100000, runs.get());
	}

	@Test
	public void exitGameReleasesAndFinishes() {
		// Both exit paths, the Lua event and the common interface's ExitGame with an empty JSON
		// object, must release the same things; each run starts its own game.
		checkExit(() -> NormalEvent.getInstance().exitGame());
		checkExit(() -> CommonController.getInstance().getCommonInterface().ExitGame("{}"));
	}
}
