package com.fenletro.cloud.bean.mcld;

/**
 * Request of csfs get.
 */
public class mcld_ctx_csfs_get extends mcld_ctx {
	public String keys;
}
