package com.fenletro.cloud.bean.mcld;

/**
 * Request of bind email query.
 */
public class mcld_ctx_bind_email_query extends mcld_ctx {
	public String user;
}
