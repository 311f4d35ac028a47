package com.fenletro.cloud.bean.mcld;

/**
 * Reply of ubx get.
 */
public class mcld_ret_ubx_get extends mcld_ret {
	public String mode;
	public String wind_speed;
}
