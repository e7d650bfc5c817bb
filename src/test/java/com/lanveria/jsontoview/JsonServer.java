package com.lanveria.jsontoview;

import static com.lanveria.TestSupport.idleMain;
import static com.lanveria.TestSupport.onGl;
import static com.lanveria.TestSupport.setParam;

import com.lanveria.platform.interactive.NormalEvent;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The events server on 127.0.0.1 for the JSON dialogs: pages by path; "/dl/" answers send the
 * first half, then wait for the gate. init() starts the SDK as the game does, with events.server
 * pointing here only while it starts.
 */
final class JsonServer {
	static final Map<String, byte[]> pages = new ConcurrentHashMap<String, byte[]>();
	/** Requests served, as path?query. */
	static final List<String> requests = new CopyOnWriteArrayList<String>();
	static volatile CountDownLatch gate;
	static String address;

	private JsonServer() {
	}

	static synchronized void init() throws IOException {
		if (address == null) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				requests.add(exchange.getRequestURI().toString());
				String path = exchange.getRequestURI().getPath();
				byte[] body = pages.get(path);
				if (body == null) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					try {
						if (path.startsWith("/dl/")) {
							out.write(body, 0, body.length / 2);
							out.flush();
							gate.await(10, TimeUnit.SECONDS);
							out.write(body, body.length / 2, body.length - body.length / 2);
						} else {
							out.write(body);
						}
					} catch (Exception e) {
						// the client went away
					}
				}
				exchange.close();
			});
			server.start();
			address = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		pages.clear();
		requests.clear();
		serve("/api/huodong", "{\"flag\":0,\"list\":[]}");
		String previous = System.getProperty("events.server");
		System.setProperty("events.server", address);
		try {
			setParam("eventInit", "{\"mid\":\"42\",\"api\":\"3\",\"sid\":\"1\",\"lang\":0,\"service\":1}");
			onGl(() -> NormalEvent.getInstance().eventInit("eventInit"));
			idleMain();
		} finally {
			if (previous == null) {
				System.clearProperty("events.server");
			} else {
				System.setProperty("events.server", previous);
			}
		}
	}

	/** Serves the text at the path; a path without '/' is a file of the JSON directory. ' stands for ", ` for \". */
	static void serve(String path, String text) {
		pages.put(path.startsWith("/") ? path : "/json/" + path,
				text.replace("`", "\\\"").replace('\'', '"').getBytes(StandardCharsets.UTF_8));
	}

	static boolean requested(String pathStart) {
		for (String request : requests) {
			if (request.startsWith(pathStart)) {
				return true;
			}
		}
		return false;
	}
}
