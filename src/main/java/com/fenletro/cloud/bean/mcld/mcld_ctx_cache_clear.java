package com.fenletro.cloud.bean.mcld;

/**
 * Request of cache clear.
 */
public class mcld_ctx_cache_clear extends mcld_ctx {
}
