package com.fenletro.cloud.bean.mcld;

/**
 * Request of reboot.
 */
public class mcld_ctx_reboot extends mcld_ctx {
}
