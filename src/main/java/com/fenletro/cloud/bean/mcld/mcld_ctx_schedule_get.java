package com.fenletro.cloud.bean.mcld;

/**
 * Request of schedule get.
 */
public class mcld_ctx_schedule_get extends mcld_ctx {
}
