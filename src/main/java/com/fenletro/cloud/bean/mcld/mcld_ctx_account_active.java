package com.fenletro.cloud.bean.mcld;

/**
 * Request of account active.
 */
public class mcld_ctx_account_active extends mcld_ctx {
	public String passwd;
	public String user;
}
