package com.fenletro.cloud.bean.mcld;

/**
 * Request of forget password.
 */
public class mcld_ctx_forget_password extends mcld_ctx {
}
