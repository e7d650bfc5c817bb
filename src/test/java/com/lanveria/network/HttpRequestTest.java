/*
 * Exercises NormalEvent.httpPost and httpGet the way Lua drives them. request() puts an id in the
 * shared http_request_execute entry and the event, url, data and timeout in a per-id dictionary,
 * then the call runs on the GL thread. Completion is seen by polling that dictionary's step until
 * it reaches 3; at that point ret, code and error hold the answer, and http_response names the id.
 * Calls to the Lua callback event_http_response_<event> are counted from the engine log, which is
 * cleared first.
 */
package com.lanveria.network;

import static com.lanveria.TestSupport.clearEngineLog;
import static com.lanveria.TestSupport.dict;
import static com.lanveria.TestSupport.engineLog;
import static com.lanveria.TestSupport.dictInt;
import static com.lanveria.TestSupport.onGl;
import static com.lanveria.TestSupport.setDict;
import static com.lanveria.TestSupport.startGame;
import static com.lanveria.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanveria.platform.interactive.NormalEvent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
	private LocalServer server;
	/**
	 * Each entry is the method and body as the server received them, written from server threads.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	/**
	 * Holds the slow handler; tearDown releases it so the server can stop.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	@Before
	public void setUp() throws IOException {
		startGame();
		server = new LocalServer();
	}

	@After
	public void tearDown() {
		release.countDown();
		server.stop();
	}

	/** Lua's request: the id in http_request_execute, the rest in http_request_<id>. */
	private void request(int id, String event, String url, String data, int timeout) {
		setDict("http_request_execute", "id", String.valueOf(id));
		String name = "http_request_" + id;
		setDict(name, "event", event);
		setDict(name, "url", url);
		setDict(name, "data", data);
		setDict(name, "timeout", String.valueOf(timeout));
		// step starts at 0; the tests wait for it to reach 3.
		setDict(name, "step", "0");
	}

	@Test
	public void postAndGetReachLuaWithTheResponse() {
		String url = server.url("/echo", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				requests.add(exchange.getRequestMethod() + " " + body);
				LocalServer.reply(exchange, 201, ("got " + exchange.getRequestMethod() + " " + body).getBytes(StandardCharsets.UTF_8));
			}
		});
		clearEngineLog();
		// The id 0 request is posted first. The final checks show it reached neither the server
		// nor a Lua callback, and the next request replaces the id in http_request_execute.
		request(0, "none", url, "a=0", 5000);
		onGl(new Runnable() {
			@Override
			public void run() {
				NormalEvent.getInstance().httpPost();
			}
		});

		request(7, "login", url, "a=1&b=2", 5000);
		onGl(new Runnable() {
			@Override
			public void run() {
				NormalEvent.getInstance().httpPost();
			}
		});
		// Only request 7 is waited for; a step of 3 means ret, code and error are all set.
		waitFor(() -> dictInt("http_request_7", "step", 0) == 3);
		assertEquals("got POST a=1&b=2", dict("http_request_7", "ret"));
		assertEquals(201, dictInt("http_request_7", "code", -1));
		assertEquals(0, dictInt("http_request_7", "error", -1));
		assertEquals(7, dictInt("http_response", "id", -1));
		assertEquals(1, LocalServer.luaCalls("event_http_response_login"));

		// A GET with empty data. The handler echoes an empty body, hence the trailing space in
		// "got GET ".
		request(8, "list", url + "?page=2", "", 5000);
		onGl(new Runnable() {
			@Override
			public void run() {
				NormalEvent.getInstance().httpGet();
			}
		});
		waitFor(() -> dictInt("http_request_8", "step", 0) == 3);
		assertEquals("got GET ", dict("http_request_8", "ret"));
		assertEquals(8, dictInt("http_response", "id", -1));
		assertEquals(1, LocalServer.luaCalls("event_http_response_list"));
		// id 0 sent nothing
		assertEquals("[POST a=1&b=2, GET ]", requests.toString());
		assertEquals(0, LocalServer.luaCalls("event_http_response_none"));
	}

	@Test
	public void aSlowServerGivesOneTimeout() throws Exception {
		// Counted down when the request reaches the handler, so the clock is advanced only once
		// the request is really in flight.
		final CountDownLatch arrived = new CountDownLatch(1);
		String url = server.url("/slow", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				arrived.countDown();
				try {
					// Holds the reply past the 1000 ms timeout; tearDown's countDown frees it.
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					return;
				}
				LocalServer.reply(exchange, 200, "late".getBytes(StandardCharsets.UTF_8));
			}
		});
		clearEngineLog();
		request(9, "slow", url, "x=1", 1000);
		onGl(new Runnable() {
			@Override
			public void run() {
				NormalEvent.getInstance().httpPost();
			}
		});
		assertTrue(arrived.await(5, TimeUnit.SECONDS));
		// the timeout message is due after the request's timeout
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		waitFor(() -> dictInt("http_request_9", "step", 0) == 3);
		assertEquals("timeout", dict("http_request_9", "ret"));
		assertEquals(1, dictInt("http_request_9", "error", -1));
		assertEquals(0, dictInt("http_request_9", "code", -1));
		// the client's own read timeout (1 s) ends the request after that: Lua hears nothing more
		Thread.sleep(1500);
		// An empty GL task lets anything the client's late failure queued on the GL thread run
		// before the checks.
		onGl(new Runnable() {
			@Override
			public void run() {
			}
		});
		assertEquals("timeout", dict("http_request_9", "ret"));
		int calls = 0;
		// Counts callbacks for every event name, so a second answer from the late failure would
		// make the count 2.
		for (String line : engineLog()) {
			if (line.startsWith("engine: callLua event_http_response")) {
				calls++;
			}
		}
		assertEquals(1, calls);
	}
}
