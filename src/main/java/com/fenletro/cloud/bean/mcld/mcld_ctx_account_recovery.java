package com.fenletro.cloud.bean.mcld;

/**
 * Request of account recovery.
 */
public class mcld_ctx_account_recovery extends mcld_ctx {
}
