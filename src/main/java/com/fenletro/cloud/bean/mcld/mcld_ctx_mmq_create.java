package com.fenletro.cloud.bean.mcld;

/**
 * Request of mmq create.
 */
public class mcld_ctx_mmq_create extends mcld_ctx {
}
