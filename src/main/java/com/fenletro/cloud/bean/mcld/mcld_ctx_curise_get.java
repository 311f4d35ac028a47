package com.fenletro.cloud.bean.mcld;

/**
 * Request of curise get.
 */
public class mcld_ctx_curise_get extends mcld_ctx {
}
