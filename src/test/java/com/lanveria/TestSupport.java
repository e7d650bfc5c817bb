package com.lanveria;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.lanveria.capsasusun.GameActivity;
import com.lanveria.made.AppActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Starts the game as the program does and reaches the engine stand-in's store on the GL thread. */
public final class TestSupport {

	private static final File ENGINE_LOG;

	static {
		String given = System.getProperty("engine.log");
		if (given != null) {
			ENGINE_LOG = new File(given);
		} else {
			try {
				ENGINE_LOG = File.createTempFile("engine", ".log");
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("engine.log", ENGINE_LOG.getAbsolutePath());
		}
	}

	private TestSupport() {
	}

	/** Grants the three permissions AppActivity asks for. */
	public static void grantPermissions() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * GameActivity through create, start and resume, with the permissions granted (the permission
	 * dialog still shows until it was agreed to).
	 */
	public static GameActivity startGame() {
		grantPermissions();
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		idleMain();
		return controller.get();
	}

	public static void idleMain() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the call on the GL thread and waits for its result. */
	public static <T> T onGl(final Callable<T> call) {
		final CountDownLatch done = new CountDownLatch(1);
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> error = new AtomicReference<Exception>();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				try {
					result.set(call.call());
				} catch (Exception e) {
					error.set(e);
				}
				done.countDown();
			}
		});
		try {
			if (!done.await(10, TimeUnit.SECONDS)) {
				throw new AssertionError("GL thread did not run the call");
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (error.get() != null) {
			throw new AssertionError(error.get());
		}
		return result.get();
	}

	public static void onGl(final Runnable run) {
		onGl(new Callable<Void>() {
			@Override
			public Void call() {
				run.run();
				return null;
			}
		});
	}

	public static String dict(final String section, final String key) {
		return onGl(new Callable<String>() {
			@Override
			public String call() {
				return AppActivity.mActivity.dict_get_string(section, key);
			}
		});
	}

	public static int dictInt(final String section, final String key, final int defaultValue) {
		return onGl(new Callable<Integer>() {
			@Override
			public Integer call() {
				return AppActivity.mActivity.dict_get_int(section, key, defaultValue);
			}
		});
	}

	public static void setDict(final String section, final String key, final String value) {
		onGl(new Runnable() {
			@Override
			public void run() {
				AppActivity.mActivity.dict_set_string(section, key, value);
			}
		});
	}

	/** Writes a Lua event's param, as the game does before it calls the event. */
	public static void setParam(String methodName, String value) {
		setDict(methodName, methodName + "_param", value);
	}

	/** The result text a Lua event received. */
	public static String luaResult(String methodName) {
		return dict(methodName, methodName + "_result");
	}

	/** The status a Lua event received (CallResult), or -99 when none was set. */
	public static int luaStatus(String methodName) {
		return dictInt(methodName, "CallResult", -99);
	}

	/** Clears what a Lua event received, so a later wait sees only new calls. */
	public static void clearLua(final String methodName) {
		onGl(new Runnable() {
			@Override
			public void run() {
				AppActivity.mActivity.dict_set_string(methodName, methodName + "_result", null);
				AppActivity.mActivity.dict_set_int(methodName, "CallResult", -99);
			}
		});
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			idleMain();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The lines the engine stand-in printed since the last clearEngineLog. */
	public static List<String> engineLog() {
		try {
			return new ArrayList<String>(Files.readAllLines(ENGINE_LOG.toPath(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	public static void clearEngineLog() {
		try {
			Files.write(ENGINE_LOG.toPath(), new byte[0]);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
