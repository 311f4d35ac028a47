package com.fenletro.cloud.bean.mcld;

/**
 * Reply of play.
 */
public class mcld_ret_play extends mcld_ret {
	public String sn;
	public String url;
}
