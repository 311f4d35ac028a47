package com.fenletro.cloud.bean.mcld;

/**
 * Request of sign out.
 */
public class mcld_ctx_sign_out extends mcld_ctx {
}
