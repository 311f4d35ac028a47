package com.fenletro.cloud.bean.mcld;

/**
 * Request of record.
 */
public class mcld_ctx_record extends mcld_ctx {
	public String keep_time;
}
