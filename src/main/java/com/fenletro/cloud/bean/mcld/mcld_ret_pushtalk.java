package com.fenletro.cloud.bean.mcld;

/**
 * Reply of pushtalk.
 */
public class mcld_ret_pushtalk extends mcld_ret {
	public String url;
}
