package com.fenletro.cloud.bean.mcld;

/**
 * Reply of snapshot get.
 */
public class mcld_ret_snapshot_get extends mcld_ret {
	public String token;
	public String url;
}
