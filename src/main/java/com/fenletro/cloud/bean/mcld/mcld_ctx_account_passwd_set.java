package com.fenletro.cloud.bean.mcld;

/**
 * Request of account passwd set.
 */
public class mcld_ctx_account_passwd_set extends mcld_ctx {
	public int is_guest;
	public String new_passwd;
	public String old_passwd;
}
