package com.fenletro.cloud.bean.mcld;

/**
 * Request of name set.
 */
public class mcld_ctx_name_set extends mcld_ctx {
	public String name;
}
