package com.fenletro.cloud.bean.mcld;

/**
 * Reply of alarm mask set.
 */
public class mcld_ret_alarm_mask_set extends mcld_ret {
}
