package com.fenletro.cloud.bean.mcld;

/**
 * Reply of bind email query.
 */
public class mcld_ret_bind_email_query extends mcld_ret {
	public int active_email;
	public String email;
	public int mobile;
	public String user;
	public int user_type;
}
