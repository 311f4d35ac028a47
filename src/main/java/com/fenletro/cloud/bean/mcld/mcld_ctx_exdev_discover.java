package com.fenletro.cloud.bean.mcld;

/**
 * Request of exdev discover.
 */
public class mcld_ctx_exdev_discover extends mcld_ctx {
	public int flag;
	public int timeout;
}
