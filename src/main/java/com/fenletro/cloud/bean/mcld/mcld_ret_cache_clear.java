package com.fenletro.cloud.bean.mcld;

/**
 * Reply of cache clear.
 */
public class mcld_ret_cache_clear extends mcld_ret {
}
