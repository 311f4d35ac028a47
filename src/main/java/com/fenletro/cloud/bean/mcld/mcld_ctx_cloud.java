package com.fenletro.cloud.bean.mcld;

/**
 * Request of cloud.
 */
public class mcld_ctx_cloud extends mcld_ctx {
	public mcld_dev dev;
}
