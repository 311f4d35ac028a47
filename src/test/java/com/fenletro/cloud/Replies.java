package com.fenletro.cloud;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.shadows.ShadowLooper;

/** Test helper: the handler the agent replies to (main looper), and a wait that pumps that looper. */
class Replies extends Handler {
	private Object reply;

	Replies() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		reply = msg.obj;
	}

	/** Idles the main looper until a reply arrived or ms passed; returns it (null: none) and forgets it. */
	@SuppressWarnings("unchecked")
	<T> T take(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (reply == null && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (reply == null) {
				Thread.sleep(20);
			}
		}
		Object r = reply;
		reply = null;
		return (T) r;
	}
}
