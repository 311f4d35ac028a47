package com.fenletro.cloud.bean.mcld;

/**
 * Request of box login.
 */
public class mcld_ctx_box_login extends mcld_ctx {
	public int enable;
	public String password;
	public String username;
}
