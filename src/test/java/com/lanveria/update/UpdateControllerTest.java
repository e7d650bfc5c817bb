/*
 * Robolectric tests of the app update paths in NormalEvent and ApkMerge. They cover merging a
 * downloaded binary patch with the installed APK, reporting merge failures, ignoring a merge
 * requested while another is running, opening the store page, and extracting a sub-game's zip
 * archives. Each test sets a JSON parameter with setParam and makes the call on the GL thread
 * through onGl. Because the work finishes on other threads, results are polled with waitFor. setUp
 * starts the game and a fresh LocalServer and clears the updateApp record; tearDown stops the
 * server.
 */
package com.lanveria.update;

import static com.lanveria.TestSupport.clearLua;
import static com.lanveria.TestSupport.luaResult;
import static com.lanveria.TestSupport.luaStatus;
import static com.lanveria.TestSupport.onGl;
import static com.lanveria.TestSupport.setParam;
import static com.lanveria.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lanveria.CommonController;
import com.lanveria.capsasusun.GameActivity;
import com.lanveria.made.AppActivity;
import com.lanveria.network.LocalServer;
import com.lanveria.platform.interactive.NormalEvent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.sigpipe.jbsdiff.Diff;

@RunWith(RobolectricTestRunner.class)
public class UpdateControllerTest {
	private LocalServer server;
	private GameActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = LocalServer.startGame();
		server = new LocalServer();
		clearLua("updateApp");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Registers a handler that answers 200 with the given bytes and returns the URL it is served
	 * at.
	 */
	private String serve(String path, final byte[] body) {
		return server.url(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				LocalServer.reply(exchange, 200, body);
			}
		});
	}

	private void updateApp(String url, String version) {
		// isPatch is 1 in every call here, the case in which the download is merged with the
		// installed APK.
		setParam("updateApp", "{\"url\":\"" + url + "\",\"version\":\"" + version + "\",\"isPatch\":1}");
		// Deletes any patch file left at apk/update_<version>.patch so that each run starts
		// without one.
		new File(AppActivity.mActivity.getBasePath() + "/apk/update_" + version + ".patch").delete();
		onGl(new Runnable() {
			@Override
			public void run() {
				NormalEvent.getInstance().updateApp("updateApp");
			}
		});
	}

	@Test
	public void patchIsMergedWithTheInstalledApk() throws Exception {
		byte[] installed = Files.readAllBytes(new File(activity.getPackageResourcePath()).toPath());
		// The newer APK is the installed one with 100 zero bytes appended and one bit flipped at
		// its midpoint, so the patch must carry real changes.
		byte[] newer = Arrays.copyOf(installed, installed.length + 100);
		newer[installed.length / 2] ^= 1;
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		Diff.diff(installed, newer, patch);
		updateApp(serve("/app.patch", patch.toByteArray()), "m1");
		// The wait ends at the first status other than 2. Status 1 is success, with the merged
		// APK's path as the result.
		waitFor(() -> luaStatus("updateApp") != 2);
		assertEquals(1, luaStatus("updateApp"));
		File apk = new File(luaResult("updateApp"));
		assertEquals("update_m1.apk", apk.getName());
		assertArrayEquals(newer, Files.readAllBytes(apk.toPath()));
		// On success, an install intent for the merged APK is started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals("update_m1.apk", intent.getData().getLastPathSegment());
	}

	@Test
	public void mergeFailuresReachLua() throws Exception {
		// Bytes that are not a patch make the merge fail with status 0 and the message patch
		// failed, and no install intent is started.
		updateApp(serve("/bad.patch", "not a patch".getBytes(StandardCharsets.UTF_8)), "m2");
		waitFor(() -> luaStatus("updateApp") != 2);
		assertEquals(0, luaStatus("updateApp"));
		assertEquals("patch failed", luaResult("updateApp"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		final AtomicReference<String> failure = new AtomicReference<String>();
		// A patch path that does not exist fails with can not find patch file. The reference
		// records which callback fired.
		ApkMerge.getInstance().execute(activity.getBasePath() + "/none.patch", activity.getBasePath() + "/none.apk", new ApkMerge.MergeListener() {
			@Override
			public void success(String apkPath) {
				failure.set("success");
			}

			@Override
			public void failed(String error) {
				failure.set(error);
			}
		});
		waitFor(() -> failure.get() != null);
		assertEquals("can not find patch file", failure.get());
	}

	@Test
	public void aMergeAskedForWhileOneRunsIsIgnored() throws Exception {
		// Three merges are requested in turn. a starts and its failed callback blocks on the
		// latch, b is requested while a is still running, and c is requested after a's thread
		// ends.
		final List<String> heard = new CopyOnWriteArrayList<String>();
		final CountDownLatch hold = new CountDownLatch(1);
		final AtomicReference<Thread> first = new AtomicReference<Thread>();
		String none = activity.getBasePath() + "/none.patch";
		for (final String name : new String[] {"a", "b", "c"}) {
			ApkMerge.getInstance().execute(none, none + ".apk", new ApkMerge.MergeListener() {
				@Override
				public void success(String apkPath) {
				}

				@Override
				public void failed(String error) {
					heard.add(name);
					// Only the first callback to arrive holds its thread, for up to 10 seconds;
					// later callbacks return at once.
					if (first.compareAndSet(null, Thread.currentThread())) {
						try {
							hold.await(10, TimeUnit.SECONDS);
						} catch (InterruptedException e) {
						}
					}
				}
			});
			if (name.equals("a")) {
				// Waiting until a's callback is holding guarantees that b is requested while a is
				// running.
				waitFor(() -> first.get() != null);
			} else if (name.equals("b")) {
				// b came while a's thread was still running; once it ends, c runs
				hold.countDown();
				first.get().join();
			}
		}
		waitFor(() -> heard.contains("c"));
		// b was dropped because a was still running; c, requested after a finished, ran normally.
		assertEquals(Arrays.asList("a", "c"), heard);
	}

	@Test
	public void updateGoogleAppOpensTheStorePage() {
		onGl(new Runnable() {
			@Override
			public void run() {
				NormalEvent.getInstance().updateGoogleApp("updateGoogleApp");
			}
		});
		// no store app: the web page
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.lanveria.capsasusun", intent.getDataString());

		// Registering a resolver for the market intent makes a store app available, so the next
		// call opens the market URI instead of the web page.
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanveria.capsasusun"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.android.vending";
		store.activityInfo.name = "Store";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
		onGl(new Runnable() {
			@Override
			public void run() {
				NormalEvent.getInstance().updateGoogleApp("updateGoogleApp");
			}
		});
		assertEquals("market://details?id=com.lanveria.capsasusun", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/**
	 * Writes a zip with one entry. When truncate is set, only the first 40 bytes are written,
	 * which leaves an archive that cannot be read in full.
	 */
	private static void zip(File file, String entry, String text, boolean truncate) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		out.putNextEntry(new ZipEntry(entry));
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
		byte[] data = bytes.toByteArray();
		FileOutputStream file_ = new FileOutputStream(file);
		file_.write(data, 0, truncate ? 40 : data.length);
		file_.close();
	}

	private void unzip(int gameId) {
		// The parameter holds the game id and version. The test's archives are named
		// gameId_version_n.zip in the storage_update folder.
		setParam("callSubGameUnZip", "{\"gameId\":" + gameId + ",\"version\":\"1.2\"}");
		onGl(new Runnable() {
			@Override
			public void run() {
				NormalEvent.getInstance().callSubGameUnZip();
			}
		});
	}

	@Test
	public void callSubGameUnZipExtractsTheGamesArchives() throws Exception {
		// The archives are written into the folder that LocalServer.storage returns for
		// storage_update.
		File dir = LocalServer.storage("storage_update", new File(activity.getBasePath(), "update"));
		zip(new File(dir, "51_1.2_1.zip"), "g51/a.lua", "a", false);
		zip(new File(dir, "51_1.2_2.zip"), "g51/b.lua", "b", false);
		zip(new File(dir, "51_1.3_1.zip"), "g51/c.lua", "c", false);
		// Game 52's only archive is truncated, so extracting it fails.
		zip(new File(dir, "52_1.2_1.zip"), "g52/a.lua", "a", true);
		clearLua("sub_game_unzip_progress");
		clearLua("sub_game_unzip_result");
		unzip(51);
		waitFor(() -> luaStatus("sub_game_unzip_result") != -99);
		// Success means status 1 with the game id as the result, and the last progress report
		// shows 100.
		assertEquals(1, luaStatus("sub_game_unzip_result"));
		assertEquals("51", luaResult("sub_game_unzip_result"));
		assertEquals("{\"id\":51,\"progress\":100}", luaResult("sub_game_unzip_progress"));
		String out = CommonController.getInstance().getCommonInterface().getLuaUpdatePath();
		assertEquals("b", new String(Files.readAllBytes(new File(out, "g51/b.lua").toPath()), StandardCharsets.UTF_8));
		// c.lua is in the 1.3 archive, which does not match version 1.2, so it is not extracted.
		assertEquals(false, new File(out, "g51/c.lua").exists());

		clearLua("sub_game_unzip_result");
		unzip(52);
		waitFor(() -> luaStatus("sub_game_unzip_result") != -99);
		assertEquals(0, luaStatus("sub_game_unzip_result"));

		// A file that is not a zip at all also ends with status 0.
		Files.write(new File(dir, "54_1.2_1.zip").toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
		clearLua("sub_game_unzip_result");
		unzip(54);
		waitFor(() -> luaStatus("sub_game_unzip_result") != -99);
		assertEquals(0, luaStatus("sub_game_unzip_result"));

		clearLua("sub_game_unzip_progress");
		// Game 53 has no archive, and after 200 ms no progress report has reached Lua.
		unzip(53);
		Thread.sleep(200);
		assertEquals(-99, luaStatus("sub_game_unzip_progress"));
	}
}
