package com.fenletro.cloud.bean.mcld;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Common request base: the device it targets, the handler that gets the reply, and a cancel flag.
 * Each request has its own id, which its reply carries back as ctx_id.
 */
public class mcld_ctx {
	private static final AtomicLong sNextId = new AtomicLong(1);

	private final long id = sNextId.getAndIncrement();
	public String sn;
	public Handler handler;
	public boolean isCancelled;

	public long getId() {
		return id;
	}
}
