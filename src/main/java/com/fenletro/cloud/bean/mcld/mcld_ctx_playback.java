package com.fenletro.cloud.bean.mcld;

/**
 * Request of playback.
 */
public class mcld_ctx_playback extends mcld_ctx {
	public String protocol;
	public String token;
}
