package com.fenletro.cloud.bean.mcld;

/**
 * Holder of mcld cls wtime.
 */
public class mcld_cls_wtime {
	public int end_time;
	public int start_time;
	public int wday;
}
