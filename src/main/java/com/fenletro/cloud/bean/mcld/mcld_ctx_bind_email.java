package com.fenletro.cloud.bean.mcld;

/**
 * Request of bind email.
 */
public class mcld_ctx_bind_email extends mcld_ctx {
	public String email;
	public boolean isMD5Pwd;
	public String lang;
	public String pass;
	public String user;
}
