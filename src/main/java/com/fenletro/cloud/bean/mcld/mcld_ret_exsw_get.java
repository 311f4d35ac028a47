package com.fenletro.cloud.bean.mcld;

/**
 * Reply of exsw get.
 */
public class mcld_ret_exsw_get extends mcld_ret {
	public int enable;
}
