package com.fenletro.cloud.bean.mcld;

/**
 * Request of time zone get.
 */
public class mcld_ctx_time_zone_get extends mcld_ctx {
}
