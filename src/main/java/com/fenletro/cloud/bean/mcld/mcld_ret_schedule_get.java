package com.fenletro.cloud.bean.mcld;

/**
 * Reply of schedule get.
 */
public class mcld_ret_schedule_get extends mcld_ret {
	public mcld_schedule_info schedule_info;
}
