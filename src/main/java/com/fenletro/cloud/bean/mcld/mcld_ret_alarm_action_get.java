package com.fenletro.cloud.bean.mcld;

/**
 * Reply of alarm action get.
 */
public class mcld_ret_alarm_action_get extends mcld_ret {
	public mcld_cls_alarm_action[] actions;
	public int enable;
	public int enable_plan_alert;
	public int full_time;
	public mcld_cls_wtime[] times;
}
