package com.fenletro.cloud.bean.mcld;

/**
 * Request of alarm action get.
 */
public class mcld_ctx_alarm_action_get extends mcld_ctx {
}
