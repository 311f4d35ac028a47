package com.fenletro.cloud.bean.mcld;

/**
 * Request of pushtalk.
 */
public class mcld_ctx_pushtalk extends mcld_ctx {
	public String protocol;
}
