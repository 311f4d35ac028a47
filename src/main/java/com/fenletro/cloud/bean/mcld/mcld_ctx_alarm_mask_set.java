package com.fenletro.cloud.bean.mcld;

import java.util.Map;

/**
 * Request of alarm mask set.
 */
public class mcld_ctx_alarm_mask_set extends mcld_ctx {
	public int enable;
	public int matrix_height;
	public int matrix_width;
	public Map<Integer,int[]> views;
}
