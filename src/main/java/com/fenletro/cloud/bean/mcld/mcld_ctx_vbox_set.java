package com.fenletro.cloud.bean.mcld;

/**
 * Request of vbox set.
 */
public class mcld_ctx_vbox_set extends mcld_ctx {
	public String boxSerialNumber;
	public long end_time;
	public String ipcSerialNumber;
	public int position;
	public long start_time;
}
