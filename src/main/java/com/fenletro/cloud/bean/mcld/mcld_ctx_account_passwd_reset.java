package com.fenletro.cloud.bean.mcld;

/**
 * Request of account passwd reset.
 */
public class mcld_ctx_account_passwd_reset extends mcld_ctx {
	public String new_passwd;
	public String old_passwd;
	public String user;
}
