package com.fenletro.cloud.bean.mcld;

/**
 * Reply of sid session req.
 */
public class mcld_ret_sid_session_req extends mcld_ret {
	public long sid;
}
