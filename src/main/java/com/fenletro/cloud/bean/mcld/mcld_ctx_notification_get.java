package com.fenletro.cloud.bean.mcld;

/**
 * Request of notification get.
 */
public class mcld_ctx_notification_get extends mcld_ctx {
}
