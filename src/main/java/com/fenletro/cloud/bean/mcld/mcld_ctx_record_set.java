package com.fenletro.cloud.bean.mcld;

/**
 * Request of record set.
 */
public class mcld_ctx_record_set extends mcld_ctx {
	public int enable;
	public int full_time;
	public mcld_cls_wtime[] times;
}
