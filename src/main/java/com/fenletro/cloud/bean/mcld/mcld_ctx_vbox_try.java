package com.fenletro.cloud.bean.mcld;

/**
 * Request of vbox try.
 */
public class mcld_ctx_vbox_try extends mcld_ctx {
	public int flag;
	public String pass;
	public String user;
}
