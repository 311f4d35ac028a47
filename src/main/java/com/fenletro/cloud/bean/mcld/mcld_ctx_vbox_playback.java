package com.fenletro.cloud.bean.mcld;

/**
 * Request of vbox playback.
 */
public class mcld_ctx_vbox_playback extends mcld_ctx {
	public int cluster_id;
	public long max_time;
	public int node_id;
	public String protocol;
	public int sid;
}
