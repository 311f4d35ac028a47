package com.fenletro.cloud.bean.mcld;

/**
 * Request of msg dewatch.
 */
public class mcld_ctx_msg_dewatch extends mcld_ctx {
}
