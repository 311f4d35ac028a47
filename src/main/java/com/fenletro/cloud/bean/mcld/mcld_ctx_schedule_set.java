package com.fenletro.cloud.bean.mcld;

/**
 * Request of schedule set.
 */
public class mcld_ctx_schedule_set extends mcld_ctx {
	public mcld_schedule_info schedule_info;
}
