package com.fenletro.cloud.bean.mcld;

/**
 * Holder of mcld schedule info.
 */
public class mcld_schedule_info {
	public int bit;
	public int degree;
	public int enable;
	public String schedule;
}
