package com.fenletro.cloud.bean.mcld;

/**
 * Reply of log set.
 */
public class mcld_ret_log_set extends mcld_ret {
}
