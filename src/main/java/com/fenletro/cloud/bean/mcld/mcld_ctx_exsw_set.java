package com.fenletro.cloud.bean.mcld;

/**
 * Request of exsw set.
 */
public class mcld_ctx_exsw_set extends mcld_ctx {
	public int enable;
}
