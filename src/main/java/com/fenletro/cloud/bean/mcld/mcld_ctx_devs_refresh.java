package com.fenletro.cloud.bean.mcld;

/**
 * Request of devs refresh.
 */
public class mcld_ctx_devs_refresh extends mcld_ctx {
	public String filter;
}
