package com.fenletro.cloud.bean.mcld;

/**
 * Reply of update info get.
 */
public class mcld_ret_update_info_get extends mcld_ret {
	public long checksum;
	public int fileSize;
	public String text;
	public String url;
	public String version;
}
