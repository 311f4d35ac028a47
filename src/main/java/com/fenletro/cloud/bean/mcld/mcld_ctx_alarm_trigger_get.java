package com.fenletro.cloud.bean.mcld;

/**
 * Request of alarm trigger get.
 */
public class mcld_ctx_alarm_trigger_get extends mcld_ctx {
}
