package com.fenletro.cloud.bean.mcld;

/**
 * Request of curise set.
 */
public class mcld_ctx_curise_set extends mcld_ctx {
	public int index;
	public String type;
}
