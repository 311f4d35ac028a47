package com.fenletro.cloud.bean.mcld;

/**
 * Request of vbox info get.
 */
public class mcld_ctx_vbox_info_get extends mcld_ctx {
}
