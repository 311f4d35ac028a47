package com.fenletro.cloud.bean.mcld;

/**
 * Request of play.
 */
public class mcld_ctx_play extends mcld_ctx {
	public String protocol;
	public String token;
}
