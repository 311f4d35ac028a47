package com.fenletro.cloud.bean.mcld;

/**
 * Request of snapshot get.
 */
public class mcld_ctx_snapshot_get extends mcld_ctx {
	public String token;
}
