package com.fenletro.cloud.bean.mcld;

/**
 * Request of box set.
 */
public class mcld_ctx_box_set extends mcld_ctx {
	public String boxSerialNumber;
	public long end_time;
	public String ipcSerialNumber;
	public boolean isIPC;
	public long start_time;
}
