package com.fenletro.cloud.bean.mcld;

/**
 * Reply of notice.
 */
public class mcld_ret_notice extends mcld_ret {
	public mcld_notice[] notices;
	public String start;
	public int total;
}
