/*
 * Runs one local HTTP server for the events SDK and starts the SDK against it, for tests. init()
 * starts the server once, sets the status and body that every later request gets, clears the
 * request log and fires eventInit on the GL thread. It then waits for the first request to arrive
 * and asks for the huodong flag. It returns only after that callback reports, whether it reports
 * success or failure. The server's address stays in the events.server property, so each later init
 * reuses the same server and port.
 */
package com.lanveria.events;

import static com.lanveria.TestSupport.onGl;
import static com.lanveria.TestSupport.setParam;
import static com.lanveria.TestSupport.waitFor;

import com.lanveria.platform.interactive.NormalEvent;
import com.solmelor.data.LanveriaAPI;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** The events server on 127.0.0.1 (events.server points the SDK at it), and the game's SDK start. */
public final class EventsServer {

	public static final String INIT = "{\"mid\":\"42\",\"api\":\"3\",\"sid\":\"1\",\"lang\":0,\"service\":1}";
	/** The requests served, as path?query. */
	public static final List<String> requests = new CopyOnWriteArrayList<String>();
	/**
	 * Null until start() first runs; after that every call sees it set and keeps the same server,
	 * so the port never changes within one JVM.
	 */
	public static String address;
	/**
	 * Both fields are volatile because the handler reads them on the server's threads while init()
	 * writes them on the test thread.
	 */
	private static volatile int status;
	private static volatile String body;

	private EventsServer() {
	}

	/**
	 * Synchronized so two first calls at the same time cannot create two servers.
	 */
	private static synchronized void start() throws IOException {
		if (address == null) {
			// Port 0 lets the system choose a free port, which is read back once the server has
			// started.
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					requests.add(exchange.getRequestURI().toString());
					byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
					exchange.sendResponseHeaders(status, bytes.length);
					exchange.getResponseBody().write(bytes);
					exchange.close();
				}
			});
			server.start();
			address = "http://127.0.0.1:" + server.getAddress().getPort();
			System.setProperty("events.server", address);
		}
	}

	/** Starts the SDK as the game does (eventInit with INIT) and waits until its load has ended. */
	public static void init(int status, String body) throws IOException {
		start();
		EventsServer.status = status;
		EventsServer.body = body;
		// Cleared before eventInit fires, so the wait below sees only the requests caused by this
		// init.
		requests.clear();
		setParam("eventInit", INIT);
		onGl(new Runnable() {
			@Override
			public void run() {
				NormalEvent.getInstance().eventInit("eventInit");
			}
		});
		final AtomicBoolean loaded = new AtomicBoolean();
		waitFor(() -> !requests.isEmpty());
		// Both callbacks set the flag, so an error status or body still lets init() return instead
		// of waiting forever.
		LanveriaAPI.getInstance(null).getHuodongFlag(new LanveriaAPI.HuodongFlagCallBack() {
			@Override
			public void LoadedSuccess(int flag) {
				loaded.set(true);
			}

			@Override
			public void LoadedFailed(String msg) {
				loaded.set(true);
			}
		});
		waitFor(loaded::get);
	}
}
