package com.fenletro.cloud.bean.mcld;

/**
 * Request of box search.
 */
public class mcld_ctx_box_search extends mcld_ctx {
	public int start;
	public int stime;
}
