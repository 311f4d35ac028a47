package com.fenletro.cloud.bean.mcld;

/**
 * Request of net get.
 */
public class mcld_ctx_net_get extends mcld_ctx {
	public String force_scan;
}
