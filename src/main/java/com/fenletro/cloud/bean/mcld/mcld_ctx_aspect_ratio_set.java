package com.fenletro.cloud.bean.mcld;

/**
 * Request of aspect ratio set.
 */
public class mcld_ctx_aspect_ratio_set extends mcld_ctx {
	public String action;
	public String param;
}
