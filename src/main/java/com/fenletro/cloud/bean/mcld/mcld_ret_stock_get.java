package com.fenletro.cloud.bean.mcld;

/**
 * Reply of stock get.
 */
public class mcld_ret_stock_get extends mcld_ret {
	public int stock_num;
}
