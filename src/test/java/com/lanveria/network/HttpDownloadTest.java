/*
 * Drives the game's app-update download end to end against a local HTTP server. Each test stores
 * an updateApp parameter, calls NormalEvent.updateApp on the GL thread, then polls the Lua slots
 * the download writes: updateApp, http_download_progress and http_download_result. The serve
 * handler records each Range header in ranges and can stall partway through the body on the
 * release latch, so a test can see progress before the body is complete. Success is judged by
 * assertInstallerOpened, which compares the saved file byte for byte with APK and checks the
 * install intent the activity started.
 */
package com.lanveria.network;

import static com.lanveria.TestSupport.clearLua;
import static com.lanveria.TestSupport.luaResult;
import static com.lanveria.TestSupport.luaStatus;
import static com.lanveria.TestSupport.onGl;
import static com.lanveria.TestSupport.setDict;
import static com.lanveria.TestSupport.setParam;
import static com.lanveria.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanveria.capsasusun.GameActivity;
import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.NormalEvent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Downloads as the game starts them: NormalEvent.updateApp with a full APK. */
@RunWith(RobolectricTestRunner.class)
public class HttpDownloadTest {
	/**
	 * 64 * 1024 = 65536 bytes, the length the resume test expects in its second Range.
	 */
	private static final byte[] APK = new byte[64 * 1024];
	private LocalServer server;
	private GameActivity activity;
	/**
	 * Server threads write to this list while the test thread reads it, hence a copy-on-write
	 * list. Each entry is the Range header as text, or "null" when the request had none.
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<String>();
	/**
	 * Holds the slow handler after half the body. It has a single count, so once released by a
	 * test or by tearDown it stays open.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	static {
		// The seeded generator fills the same bytes on every run, and the static block runs once
		// for all tests.
		new Random(3).nextBytes(APK);
	}

	@Before
	public void setUp() throws Exception {
		// The activity must be running before update(), which builds the expected file path from
		// its base path.
		activity = LocalServer.startGame();
		server = new LocalServer();
		// Clears the three slots the download writes, so each test's waits see only its own
		// answers.
		clearLua("updateApp");
		clearLua("http_download_progress");
		clearLua("http_download_result");
	}

	@After
	public void tearDown() {
		// Frees a handler still waiting on release before the server is stopped.
		release.countDown();
		server.stop();
	}

	/** Serves APK, honouring a Range from its start; after the first quarter it waits 600 ms, after half for release. */
	private String serve(final boolean slow) {
		return server.url("/app.apk", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String range = exchange.getRequestHeaders().getFirst("Range");
				ranges.add(String.valueOf(range));
				// Strips every non-digit, so "bytes=10000-" becomes 10000. Only an open-ended
				// range from a start offset is understood.
				int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
				// A start at or past the end, such as bytes=65536- for the 65536-byte body, gets
				// 416 with no body (-1).
				if (from >= APK.length) {
					exchange.sendResponseHeaders(416, -1);
					exchange.close();
					return;
				}
				if (range != null) {
					exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (APK.length - 1) + "/" + APK.length);
				}
				// The declared length is what remains after from, e.g. 65536 - 10000 = 55536 for a
				// resume.
				exchange.sendResponseHeaders(range == null ? 200 : 206, APK.length - from);
				OutputStream out = exchange.getResponseBody();
				try {
					// Slow mode sends 16384 bytes, pauses 600 ms so the client can report partial
					// progress, sends the next 16384 bytes, then waits on release. It then sets
					// from to 32768 for the rest, so it assumes the request started at 0.
					if (slow) {
						int quarter = APK.length / 4;
						out.write(APK, 0, quarter);
						out.flush();
						Thread.sleep(600);
						out.write(APK, quarter, quarter);
						out.flush();
						// Waits at most 10 s, so a handler whose test never releases it still
						// ends.
						release.await(10, TimeUnit.SECONDS);
						from = 2 * quarter;
					}
					out.write(APK, from, APK.length - from);
				} catch (InterruptedException e) {
					return;
				}
				exchange.close();
			}
		});
	}

	/**
	 * Stores the parameter Lua would pass and returns where the download should land, <base
	 * path>/apk/update_<version>.apk; a distinct version per test gives each test its own file.
	 */
	private File update(String url, String version) throws Exception {
		setParam("updateApp", "{\"url\":\"" + url + "\",\"version\":\"" + version + "\"}");
		File apk = new File(AppActivity.mActivity.getBasePath() + "/apk/update_" + version + ".apk");
		return apk;
	}

	private void callUpdate() {
		// updateApp is run on the GL thread, as the engine calls it.
		onGl(new Runnable() {
			@Override
			public void run() {
				NormalEvent.getInstance().updateApp("updateApp");
			}
		});
	}

	/**
	 * The immediate answer has status 2 and a JSON result holding the task id, which later
	 * progress and result entries carry.
	 */
	private int taskId() throws Exception {
		assertEquals(2, luaStatus("updateApp"));
		return new JSONObject(luaResult("updateApp")).getInt("id");
	}

	/**
	 * On success the updateApp result becomes the file path, and the activity must have started a
	 * view intent for the package type, through the app's FileProvider authority, with read
	 * permission granted.
	 */
	private void assertInstallerOpened(File apk) throws IOException {
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
		assertEquals(apk.getPath(), luaResult("updateApp"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals("com.lanveria.capsasusun.provider", intent.getData().getAuthority());
		assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void downloadReportsProgressThenOpensTheInstaller() throws Exception {
		File apk = update(serve(true), "p1");
		// Without a file on disk the download starts at byte 0 and sends no Range.
		apk.delete();
		callUpdate();
		final int id = taskId();
		waitFor(() -> luaStatus("http_download_progress") == 1);
		JSONObject progress = new JSONObject(luaResult("http_download_progress"));
		assertEquals(id, progress.getInt("id"));
		// The handler stalls after half the body, so the first progress seen must lie strictly
		// between 0 and 100.
		assertTrue(progress.getInt("progress") > 0 && progress.getInt("progress") < 100);
		// Lets the handler send the rest so the download can finish.
		release.countDown();
		waitFor(() -> luaStatus("updateApp") == 1);
		assertEquals(100, new JSONObject(luaResult("http_download_progress")).getInt("progress"));
		assertEquals("{\"id\":" + id + ",\"result\":1}", luaResult("http_download_result"));
		assertEquals(1, luaStatus("http_download_result"));
		assertInstallerOpened(apk);
		assertNull(AppHttpDownLoadController.getInstance().getTask(id));
	}

	@Test
	public void partialFileResumesAndCompleteFileGets416() throws Exception {
		String url = serve(false);
		File apk = update(url, "r1");
		apk.getParentFile().mkdirs();
		// A 10000-byte prefix of APK on disk must make the client ask for bytes=10000- and still
		// end with the whole APK.
		Files.write(apk.toPath(), java.util.Arrays.copyOf(APK, 10000));
		callUpdate();
		waitFor(() -> luaStatus("updateApp") == 1);
		assertEquals("bytes=10000-", ranges.get(0));
		assertInstallerOpened(apk);

		// The second call starts from the now complete 65536-byte file. The handler answers 416,
		// and the download must still count as complete at 100% and open the installer.
		clearLua("updateApp");
		callUpdate();
		waitFor(() -> luaStatus("updateApp") == 1);
		assertEquals("bytes=65536-", ranges.get(1));
		assertEquals(100, new JSONObject(luaResult("http_download_progress")).getInt("progress"));
		assertInstallerOpened(apk);
	}

	@Test
	public void wholeBodyOverAPartialFileIsSavedFromItsStart() throws Exception {
		// the server ignores the Range: with a length, then chunked with none
		for (final boolean chunked : new boolean[] {false, true}) {
			// Each handler sends the whole APK with 200. A length of 0 makes the JDK server send
			// the body chunked.
			String url = server.url("/whole" + chunked + ".apk", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					exchange.sendResponseHeaders(200, chunked ? 0 : APK.length);
					exchange.getResponseBody().write(APK);
					exchange.close();
				}
			});
			File apk = update(url, "w" + chunked);
			apk.getParentFile().mkdirs();
			// If the 200 body were appended to this 10000-byte prefix the file would be too long;
			// the assertion requires it to equal APK exactly.
			Files.write(apk.toPath(), java.util.Arrays.copyOf(APK, 10000));
			// Clears updateApp so the wait sees this pass's answer and not the previous one.
			clearLua("updateApp");
			callUpdate();
			waitFor(() -> luaStatus("updateApp") == 1);
			assertInstallerOpened(apk);
		}
	}

	@Test
	public void failedDownloadTellsLua() throws Exception {
		String url = server.url("/missing.apk", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// A 404 with no body.
				LocalServer.reply(exchange, 404, new byte[0]);
			}
		});
		update(url, "f1");
		callUpdate();
		waitFor(() -> luaStatus("updateApp") == 0);
		// The failure code 3 appears both in the text and as the result status; the cancel test
		// expects 2 instead.
		assertEquals("download failed 3", luaResult("updateApp"));
		assertEquals(3, luaStatus("http_download_result"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void callCancelDownloadCancelsTheTask() throws Exception {
		String url = server.url("/endless.apk", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Announces a 1 GiB body but sends at most 500 KiB over about 10 s, so the
				// download is still running when it is cancelled.
				exchange.sendResponseHeaders(200, 1 << 30);
				try {
					for (int i = 0; i < 500; i++) {
						exchange.getResponseBody().write(APK, 0, 1024);
						exchange.getResponseBody().flush();
						Thread.sleep(20);
					}
				} catch (Exception e) {
					// the client went away
				}
				exchange.close();
			}
		});
		File apk = update(url, "c1");
		apk.delete();
		callUpdate();
		final int id = taskId();
		// Waits until bytes reach disk, so the cancel hits a task that is transferring.
		waitFor(() -> apk.length() > 0);
		// callCancelDownload reads the task id from this dictionary entry.
		setDict("callCancelDownload", "callCancelDownload_id", String.valueOf(id));
		onGl(new Runnable() {
			@Override
			public void run() {
				NormalEvent.getInstance().callCancelDownload("callCancelDownload");
			}
		});
		waitFor(() -> luaStatus("updateApp") == 0);
		assertEquals("download failed 2", luaResult("updateApp"));
		assertEquals("{\"id\":" + id + ",\"result\":2}", luaResult("http_download_result"));
		// A cancelled task is removed from the controller just like a finished one.
		assertNull(AppHttpDownLoadController.getInstance().getTask(id));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
