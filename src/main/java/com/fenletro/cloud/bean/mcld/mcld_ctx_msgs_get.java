package com.fenletro.cloud.bean.mcld;

/**
 * Request of msgs get.
 */
public class mcld_ctx_msgs_get extends mcld_ctx {
	public int counts;
	public String filter;
	public int start;
}
