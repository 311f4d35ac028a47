package com.fenletro.cloud.bean.mcld;

/**
 * Request of exsw get.
 */
public class mcld_ctx_exsw_get extends mcld_ctx {
}
