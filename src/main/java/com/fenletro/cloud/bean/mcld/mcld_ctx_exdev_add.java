package com.fenletro.cloud.bean.mcld;

/**
 * Request of exdev add.
 */
public class mcld_ctx_exdev_add extends mcld_ctx {
	public String id;
	public int interval;
	public int model;
	public int timeout;
}
