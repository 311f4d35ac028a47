package com.fenletro.cloud.bean.mcld;

/**
 * Reply of send msg.
 */
public class mcld_ret_send_msg extends mcld_ret {
	public Object obj;
}
