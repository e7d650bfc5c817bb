package com.lanveria.network;

import static com.lanveria.TestSupport.engineLog;
import static com.lanveria.TestSupport.onGl;

import androidx.core.content.FileProvider;

import com.lanveria.TestSupport;
import com.lanveria.capsasusun.GameActivity;
import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.InitializationEvents;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** An HTTP server on 127.0.0.1 for the tests of requests, downloads and images, and the engine's storage paths. */
public final class LocalServer {
	private final HttpServer server;

	public LocalServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** Serves path with the handler and gives its URL. */
	public String url(String path, HttpHandler handler) {
		server.createContext(path, handler);
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	public static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * Gives the engine's sys value key (storage_images, storage_update) the directory (made if
	 * missing) and has InitializationEvents read the paths, as the game's start does.
	 */
	public static File storage(final String key, final File dir) {
		dir.mkdirs();
		onGl(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				Method set = AppActivity.class.getDeclaredMethod("sysSetString", String.class, String.class);
				set.setAccessible(true);
				set.invoke(null, key, dir.getAbsolutePath());
				InitializationEvents.getInstance().setAppResourceStorePath();
				return null;
			}
		});
		return dir;
	}

	/**
	 * Starts the game; FileProvider's roots, cached per authority for the whole sandbox, are
	 * dropped first, since every test has its own app directories.
	 */
	public static GameActivity startGame() throws Exception {
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		return TestSupport.startGame();
	}

	/** How often the engine was told to call the Lua function. */
	public static int luaCalls(String function) {
		int count = 0;
		for (String line : engineLog()) {
			if (line.equals("engine: callLua " + function)) {
				count++;
			}
		}
		return count;
	}
}
