package com.fenletro.cloud.bean.mcld;

/**
 * Request of alarm mask get.
 */
public class mcld_ctx_alarm_mask_get extends mcld_ctx {
}
