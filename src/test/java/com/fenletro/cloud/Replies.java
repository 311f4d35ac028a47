package com.fenletro.cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Test helper: the handler the agent replies to (main looper), and waits that pump the main looper
 * (Robolectric's paused looper) while the replies come in from other threads.
 */
public class Replies extends Handler {
	private Object reply;

	public Replies() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		reply = msg.obj;
	}

	/** Idles the main looper until a reply arrived or ms passed; returns it (null: none) and forgets it. */
	@SuppressWarnings("unchecked")
	public <T> T take(long ms) throws InterruptedException {
		waitFor(() -> reply != null, ms);
		Object r = reply;
		reply = null;
		return (T) r;
	}

	/** Pumps the main looper until the condition holds or ms passed; returns the condition. */
	public static boolean waitFor(BooleanSupplier cond, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!cond.getAsBoolean()) {
				Thread.sleep(20);
			}
		}
		return cond.getAsBoolean();
	}

	/** Sends a request with a main-looper handler and returns the reply object (fails without one). */
	public static Object ask(Consumer<Handler> send) throws InterruptedException {
		Replies replies = new Replies();
		send.accept(replies);
		Object r = replies.take(15000);
		assertTrue(r != null);
		return r;
	}
}
