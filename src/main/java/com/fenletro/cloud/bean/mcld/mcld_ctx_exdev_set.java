package com.fenletro.cloud.bean.mcld;

/**
 * Request of exdev set.
 */
public class mcld_ctx_exdev_set extends mcld_ctx {
	public mcld_exdev exdev;
}
