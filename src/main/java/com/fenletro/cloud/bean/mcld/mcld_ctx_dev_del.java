package com.fenletro.cloud.bean.mcld;

/**
 * Request of dev del.
 */
public class mcld_ctx_dev_del extends mcld_ctx {
}
