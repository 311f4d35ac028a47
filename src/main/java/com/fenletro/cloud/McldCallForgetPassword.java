package com.fenletro.cloud;

import com.fenletro.cloud.bean.mcld.mcld_ctx_forget_password;

/**
 * Asks for a reset of the forgotten password of the account in prefs user: server lookup and key
 * exchange, then cacs_forget_passwd_req, as McldCallRecovery does. ctx.handler gets a mcld_ret
 * whose result is null on success.
 */
public class McldCallForgetPassword extends McldCallRecovery {

	public McldCallForgetPassword(mcld_agent agent, mcld_ctx_forget_password ctx) {
		super(agent, ctx, "cacs_forget_passwd_req", "mcld_ret_forget_password");
	}
}
