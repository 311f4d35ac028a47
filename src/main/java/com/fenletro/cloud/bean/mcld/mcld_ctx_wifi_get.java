package com.fenletro.cloud.bean.mcld;

/**
 * Request of wifi get.
 */
public class mcld_ctx_wifi_get extends mcld_ctx {
}
