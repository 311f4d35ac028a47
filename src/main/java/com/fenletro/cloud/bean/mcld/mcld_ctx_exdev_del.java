package com.fenletro.cloud.bean.mcld;

/**
 * Request of exdev del.
 */
public class mcld_ctx_exdev_del extends mcld_ctx {
	public String id;
}
