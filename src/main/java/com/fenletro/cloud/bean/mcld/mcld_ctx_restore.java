package com.fenletro.cloud.bean.mcld;

/**
 * Request of restore.
 */
public class mcld_ctx_restore extends mcld_ctx {
	public int keep_extends_cofig;
}
