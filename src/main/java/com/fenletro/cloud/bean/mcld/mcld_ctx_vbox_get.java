package com.fenletro.cloud.bean.mcld;

/**
 * Request of vbox get.
 */
public class mcld_ctx_vbox_get extends mcld_ctx {
	public String dev_sn;
	public long end_time;
	public int flag;
	public long start_time;
}
