package com.fenletro.cloud.bean.mcld;

/**
 * Reply of sd get.
 */
public class mcld_ret_sd_get extends mcld_ret {
	public int availableSize;
	public int capacity;
	public int enable;
	public String status;
	public int usage;
}
