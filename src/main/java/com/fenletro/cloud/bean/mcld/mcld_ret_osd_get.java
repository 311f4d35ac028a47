package com.fenletro.cloud.bean.mcld;

/**
 * Reply of osd get.
 */
public class mcld_ret_osd_get extends mcld_ret {
	public int date_enable;
	public String date_format;
	public String text;
	public int text_enable;
	public int time_12h;
	public int time_enable;
	public int week_enable;
}
