/*
 * Checks VolleyController's JSON fetch and NormalEvent's image download against local URLs.
 * getJson clears the listener record and the jsonData Lua slot, starts the fetch, and waits both
 * for the listener and for the slot to leave -99, the status a cleared slot keeps until it is
 * answered. The cases cover a JSON body, an empty body, a server error, and no active network,
 * where neither the listener nor Lua is told anything. The image test points storage_images at a
 * directory under the base path and checks the saved file and the DownLoadImage answer.
 */
package com.lanveria.network.volley;

import static com.lanveria.TestSupport.clearLua;
import static com.lanveria.TestSupport.idleMain;
import static com.lanveria.TestSupport.luaResult;
import static com.lanveria.TestSupport.luaStatus;
import static com.lanveria.TestSupport.onGl;
import static com.lanveria.TestSupport.setParam;
import static com.lanveria.TestSupport.startGame;
import static com.lanveria.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.lanveria.made.AppActivity;
import com.lanveria.network.LocalServer;
import com.lanveria.platform.interactive.NormalEvent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class VolleyControllerTest {
	private LocalServer server;
	/**
	 * Each entry is the listener's success flag and its text joined by a space, added from
	 * whichever thread completes the request.
	 */
	private final List<String> completed = new CopyOnWriteArrayList<String>();
	private final VolleyController.RequestListener listener = new VolleyController.RequestListener() {
		@Override
		public void complete(int success, String json) {
			completed.add(success + " " + json);
		}
	};

	@Before
	public void setUp() throws IOException {
		startGame();
		server = new LocalServer();
		clearLua("jsonData");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Each call adds a context under a new path on the same server.
	 */
	private String serve(String path, final int code, final byte[] body) {
		return server.url(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				LocalServer.reply(exchange, code, body);
			}
		});
	}

	private void getJson(String url) {
		completed.clear();
		clearLua("jsonData");
		VolleyController.getInstance().getJsonData(url, "jsonData", listener);
		waitFor(() -> completed.size() == 1);
		// Both waits are needed, because the listener and Lua are told separately.
		waitFor(() -> luaStatus("jsonData") != -99);
	}

	@Test
	public void getJsonDataTellsLuaAndTheListener() throws Exception {
		getJson(serve("/reply", 200, "{\"a\":1}".getBytes(StandardCharsets.UTF_8)));
		assertEquals("[1 {\"a\":1}]", completed.toString());
		assertEquals(1, luaStatus("jsonData"));
		assertEquals("{\"a\":1}", luaResult("jsonData"));

		getJson(serve("/empty", 200, new byte[0]));
		// An empty 200 body counts as a failure with this message; the trailing space is part of
		// it.
		assertEquals("[0 response was null or space ]", completed.toString());
		assertEquals(0, luaStatus("jsonData"));

		getJson(serve("/error", 500, "down".getBytes(StandardCharsets.UTF_8)));
		// For a 500 only the failure flag is checked, not the text.
		assertTrue(completed.get(0).startsWith("0 "));
		assertEquals(0, luaStatus("jsonData"));

		completed.clear();
		clearLua("jsonData");
		ConnectivityManager manager = (ConnectivityManager) AppActivity.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports no active network before the next fetch.
		shadowOf(manager).setActiveNetworkInfo(null);
		VolleyController.getInstance().getJsonData(serve("/offline", 200, "{}".getBytes(StandardCharsets.UTF_8)), "jsonData", listener);
		// There is no completion to wait for, so the test sleeps, drains the main looper, and
		// requires that the listener heard nothing and the slot is still -99.
		Thread.sleep(200);
		idleMain();
		assertEquals(0, completed.size());
		assertEquals(-99, luaStatus("jsonData"));
	}

	@Test
	public void downLoadImageSavesThePng() throws Exception {
		// The image download runs with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = LocalServer.storage("storage_images", new File(AppActivity.mActivity.getBasePath(), "images"));
		// A blank 4x3 PNG gives a real image body.
		BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		String url = serve("/head.png", 200, png.toByteArray());
		load("{\"ImageName\":\"head\",\"ImageUrl\":\"" + url + "\"}");
		assertEquals(1, luaStatus("DownLoadImage"));
		assertEquals("{\"ImageName\":\"head\",\"success\":true}", luaResult("DownLoadImage"));
		assertTrue(new File(dir, "head.png").length() > 0);

		load("{\"ImageName\":\"gone\",\"ImageUrl\":\"" + serve("/gone.png", 404, new byte[0]) + "\"}");
		// Compared through JSONObject.toString so the expected text has the same key order as the
		// answer.
		assertEquals(new JSONObject("{\"ImageName\":\"gone\",\"success\":false}").toString(), luaResult("DownLoadImage"));
		assertEquals(false, new File(dir, "gone.png").exists());
	}

	private void load(String param) {
		clearLua("DownLoadImage");
		setParam("DownLoadImage", param);
		onGl(new Runnable() {
			@Override
			public void run() {
				NormalEvent.getInstance().downLoadImage("DownLoadImage");
			}
		});
		// downLoadImage runs on the GL thread; the wait ends once the DownLoadImage slot is
		// answered.
		waitFor(() -> luaStatus("DownLoadImage") != -99);
	}
}
