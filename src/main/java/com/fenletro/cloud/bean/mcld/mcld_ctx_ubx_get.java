package com.fenletro.cloud.bean.mcld;

/**
 * Request of ubx get.
 */
public class mcld_ctx_ubx_get extends mcld_ctx {
}
