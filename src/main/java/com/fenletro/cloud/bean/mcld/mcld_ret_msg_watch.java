package com.fenletro.cloud.bean.mcld;

/**
 * Reply of msg watch.
 */
public class mcld_ret_msg_watch extends mcld_ret {
	public mcld_msg[] msgs;
	public String sn;
}
