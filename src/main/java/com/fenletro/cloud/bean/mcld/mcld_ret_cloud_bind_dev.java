package com.fenletro.cloud.bean.mcld;

/**
 * Reply of cloud bind dev.
 */
public class mcld_ret_cloud_bind_dev extends mcld_ret {
	public String clid;
	public String dev_id;
	public String token;
}
