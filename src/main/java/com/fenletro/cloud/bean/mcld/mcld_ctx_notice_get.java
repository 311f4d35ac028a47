package com.fenletro.cloud.bean.mcld;

/**
 * Request of notice get.
 */
public class mcld_ctx_notice_get extends mcld_ctx {
	public String user;
}
