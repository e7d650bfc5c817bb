package com.lanveria;

import android.os.Handler;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DbgBTest {
	@Test
	public void post() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		new Thread(() -> {
			final CountDownLatch c = new CountDownLatch(1);
			new Handler(Looper.getMainLooper()).post(() -> c.countDown());
			try { System.out.println("DBG awaited " + c.await(3, TimeUnit.SECONDS)); } catch (Exception e) {}
			done.countDown();
		}).start();
		long end = System.currentTimeMillis() + 5000;
		while (done.getCount() > 0 && System.currentTimeMillis() < end) { TestSupport.idleMain(); Thread.sleep(20); }
		TestSupport.startGame();
	}
}
