package com.fenletro.cloud.bean.mcld;

/**
 * Request of exdevs get.
 */
public class mcld_ctx_exdevs_get extends mcld_ctx {
	public int counts;
	public int flag;
	public String id;
	public int start;
}
