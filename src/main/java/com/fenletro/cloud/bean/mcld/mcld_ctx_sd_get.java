package com.fenletro.cloud.bean.mcld;

/**
 * Request of sd get.
 */
public class mcld_ctx_sd_get extends mcld_ctx {
}
