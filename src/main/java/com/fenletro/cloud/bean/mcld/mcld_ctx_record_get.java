package com.fenletro.cloud.bean.mcld;

/**
 * Request of record get.
 */
public class mcld_ctx_record_get extends mcld_ctx {
}
