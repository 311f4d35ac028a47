package com.fenletro.cloud.bean.mcld;

/**
 * Reply of time set.
 */
public class mcld_ret_time_set extends mcld_ret {
}
