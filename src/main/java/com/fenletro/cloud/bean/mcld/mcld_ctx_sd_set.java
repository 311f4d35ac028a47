package com.fenletro.cloud.bean.mcld;

/**
 * Request of sd set.
 */
public class mcld_ctx_sd_set extends mcld_ctx {
	public String ctrl_type;
	public int enable;
}
