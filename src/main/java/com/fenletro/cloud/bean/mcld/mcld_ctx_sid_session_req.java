package com.fenletro.cloud.bean.mcld;

/**
 * Request of sid session req.
 */
public class mcld_ctx_sid_session_req extends mcld_ctx {
}
