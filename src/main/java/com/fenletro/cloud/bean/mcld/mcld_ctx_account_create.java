package com.fenletro.cloud.bean.mcld;

/**
 * Request of account create.
 */
public class mcld_ctx_account_create extends mcld_ctx {
	public String passwd;
	public String user;
}
