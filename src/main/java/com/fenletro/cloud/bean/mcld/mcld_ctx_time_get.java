package com.fenletro.cloud.bean.mcld;

/**
 * Request of time get.
 */
public class mcld_ctx_time_get extends mcld_ctx {
}
