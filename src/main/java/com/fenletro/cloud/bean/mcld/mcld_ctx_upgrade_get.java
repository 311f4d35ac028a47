package com.fenletro.cloud.bean.mcld;

/**
 * Request of upgrade get.
 */
public class mcld_ctx_upgrade_get extends mcld_ctx {
	public String check;
}
