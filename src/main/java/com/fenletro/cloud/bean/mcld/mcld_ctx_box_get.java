package com.fenletro.cloud.bean.mcld;

/**
 * Request of box get.
 */
public class mcld_ctx_box_get extends mcld_ctx {
	public int cluster_id;
	public String dev_sn;
	public int direction;
	public long end_time;
	public int flag;
	public int search_type;
	public int seg_id;
	public long start_time;
}
