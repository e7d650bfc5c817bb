package com.lanveria.jsontoview.factory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Threads of the package's network work (view files, data, submits, downloads).
 */
public class ThreadPoolFactory {
	private static ExecutorService threadPool;

	public static synchronized ExecutorService getThreadPool() {
		if (threadPool == null) {
			threadPool = Executors.newCachedThreadPool();
		}
		return threadPool;
	}
}
