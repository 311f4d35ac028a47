package com.fenletro.cloud.bean.mcld;

/**
 * Request of osd get.
 */
public class mcld_ctx_osd_get extends mcld_ctx {
}
