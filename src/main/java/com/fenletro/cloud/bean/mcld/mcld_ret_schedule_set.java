package com.fenletro.cloud.bean.mcld;

/**
 * Reply of schedule set.
 */
public class mcld_ret_schedule_set extends mcld_ret {
}
