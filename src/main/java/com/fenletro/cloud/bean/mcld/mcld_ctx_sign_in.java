package com.fenletro.cloud.bean.mcld;

/**
 * Request of sign in.
 */
public class mcld_ctx_sign_in extends mcld_ctx {
	public boolean isLocal;
	public boolean isTry;
	public int is_encrypted;
	public String passwd;
	public String srv;
	public long time;
	public String user;
}
