package com.fenletro.cloud.bean.mcld;

/**
 * Reply of net set.
 */
public class mcld_ret_net_set extends mcld_ret {
	public int reboot_needed;
}
