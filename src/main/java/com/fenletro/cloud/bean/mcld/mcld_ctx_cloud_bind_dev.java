package com.fenletro.cloud.bean.mcld;

/**
 * Request of cloud bind dev.
 */
public class mcld_ctx_cloud_bind_dev extends mcld_ctx {
	public String dev_id;
	public String user;
}
