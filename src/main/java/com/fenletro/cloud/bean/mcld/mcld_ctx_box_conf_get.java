package com.fenletro.cloud.bean.mcld;

/**
 * Request of box conf get.
 */
public class mcld_ctx_box_conf_get extends mcld_ctx {
}
