package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.apmobilesecuritysdk.g.TaskQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedList;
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

	@Test
	public void aTaskAddedAsTheWorkerFindsTheListEmptyStillRuns() throws Exception {
		TaskQueue queue = TaskQueue.getInstance();
		CountDownLatch ran = new CountDownLatch(1);
		Runnable task = ran::countDown;
		Field tasks = TaskQueue.class.getDeclaredField("tasks");
		tasks.setAccessible(true);
		Object kept = tasks.get(queue);
		// the list the worker reads: once it finds it empty, another thread adds a task, and the worker
		// goes on when that thread is done or waits for the queue's lock
		tasks.set(queue, new LinkedList<Runnable>() {
			boolean added;

			@Override
			public boolean isEmpty() {
				return addOnce(super.isEmpty());
			}

			@Override
			public Runnable pollFirst() {
				Runnable r = super.pollFirst();
				addOnce(r == null);
				return r;
			}

			private boolean addOnce(boolean empty) {
				if (empty && !added) {
					added = true;
					Thread other = new Thread(() -> queue.execute(task));
					other.start();
					while (other.isAlive() && other.getState() != Thread.State.BLOCKED) {
						Thread.yield();
					}
				}
				return empty;
			}
		});
		try {
			queue.execute(() -> {
			});
			assertTrue(ran.await(5, TimeUnit.SECONDS));
		} finally {
			tasks.set(queue, kept);
		}
	}
}
