package com.fenletro.cloud.bean.mcld;

/**
 * Request of play segs get.
 */
public class mcld_ctx_play_segs_get extends mcld_ctx {
	public String dev_sn;
	public long end_time;
	public long start_time;
}
