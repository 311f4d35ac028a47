package com.fenletro.cloud.bean.mcld;

/**
 * Request of ipcs get.
 */
public class mcld_ctx_ipcs_get extends mcld_ctx {
}
