package com.fenletro.cloud.bean.mcld;

/**
 * Request of msg watch.
 */
public class mcld_ctx_msg_watch extends mcld_ctx {
}
