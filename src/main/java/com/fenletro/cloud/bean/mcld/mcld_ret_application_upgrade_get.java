package com.fenletro.cloud.bean.mcld;

/**
 * Reply of application upgrade get.
 */
public class mcld_ret_application_upgrade_get extends mcld_ret {
	public String desc;
	public String url;
}
