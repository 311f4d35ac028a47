package com.fenletro.cloud.bean.mcld;

/**
 * Request of upgrade set.
 */
public class mcld_ctx_upgrade_set extends mcld_ctx {
}
