package com.fenletro.cloud.bean.mcld;

/**
 * Reply of csfs get.
 */
public class mcld_ret_csfs_get extends mcld_ret {
	public String datas;
}
