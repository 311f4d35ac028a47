package com.fenletro.cloud.bean.mcld;

/**
 * Reply of time zone get.
 */
public class mcld_ret_time_zone_get extends mcld_ret {
	public String[] cityArray;
	public String[] utcArray;
	public String[] zoneArray;
}
