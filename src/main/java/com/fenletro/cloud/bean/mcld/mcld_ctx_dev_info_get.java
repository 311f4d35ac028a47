package com.fenletro.cloud.bean.mcld;

/**
 * Request of dev info get.
 */
public class mcld_ctx_dev_info_get extends mcld_ctx {
}
