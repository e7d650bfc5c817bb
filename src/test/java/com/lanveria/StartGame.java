package com.lanveria;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.lanveria.capsasusun.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/**
 * The start program (README): the application from the manifest, then GameActivity through create,
 * start and resume with the engine stand-in loaded and the GL thread running, as on a first launch
 * (no permission granted yet). Prints what came up and ends. Run alone: mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() {
		TestSupport.clearEngineLog();
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		TestSupport.idleMain();
		String thread = TestSupport.onGl(new Callable<String>() {
			@Override
			public String call() {
				return Thread.currentThread().getName();
			}
		});
		System.out.println("application: " + activity.getApplication().getClass().getName());
		System.out.println("activity: " + activity.getClass().getName() + " (GL thread " + thread + ")");
		print("for_gl", activity.mGlFrameLayout);
		print("for_other", activity.mOtherFrameLayout);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("permission dialog: " + shadowOf(dialog).getMessage() + " ["
					+ dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "] ["
					+ dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
		}
		// The boot surface comes up as it does once the window shows; the boot video then runs.
		SurfaceHolder holder = activity.mBootSurfaceView.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(activity.mBootSurfaceView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		TestSupport.idleMain();
		System.out.println("boot finished: " + activity.isBootFinish + ", boot view "
				+ (activity.mBootSurfaceView.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
		String event = TestSupport.dict("LuaEventCall", "LuaEventCall");
		if (event != null && !event.isEmpty()) {
			System.out.println("last Lua event: " + event + " status " + TestSupport.luaStatus(event) + " result "
					+ TestSupport.luaResult(event));
		}
		System.out.println("engine lines:");
		for (String line : TestSupport.engineLog()) {
			System.out.println("  " + line);
		}
	}

	private static void print(String name, ViewGroup group) {
		System.out.println(name + ":");
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			System.out.println("  " + child.getClass().getName() + " " + child.getLayoutParams().width + "x" + child.getLayoutParams().height
					+ (child.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		}
	}
}
