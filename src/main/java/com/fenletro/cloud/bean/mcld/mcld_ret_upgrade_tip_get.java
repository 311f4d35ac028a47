package com.fenletro.cloud.bean.mcld;

/**
 * Reply of upgrade tip get.
 */
public class mcld_ret_upgrade_tip_get extends mcld_ret {
	public String desc;
}
