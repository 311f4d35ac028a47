package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.apmobilesecuritysdk.g.TaskQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {
	@Test
	public void runsTasksInOrderOnOneWorker() throws Exception {
		List<Integer> order = new Vector<>();
		List<Thread> threads = new Vector<>();
		CountDownLatch queued = new CountDownLatch(1), done = new CountDownLatch(3);
		for (int i = 0; i < 3; i++) {
			final int n = i;
			TaskQueue.getInstance().execute(() -> {
				try {
					queued.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException ignored) {
				}
				order.add(n);
				threads.add(Thread.currentThread());
				done.countDown();
			});
		}
		queued.countDown();
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(Arrays.asList(0, 1, 2), order);
		assertTrue(threads.get(0) != Thread.currentThread() && threads.get(0) == threads.get(1)
				&& threads.get(1) == threads.get(2));
	}
}
