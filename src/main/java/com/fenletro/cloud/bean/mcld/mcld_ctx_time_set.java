package com.fenletro.cloud.bean.mcld;

/**
 * Request of time set.
 */
public class mcld_ctx_time_set extends mcld_ctx {
	public int auto_sync;
	public int day;
	public int hour;
	public int min;
	public int mon;
	public String ntp_addr;
	public int sec;
	public String timezone;
	public String type;
	public int year;
}
