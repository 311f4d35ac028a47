package com.fenletro.cloud.bean.mcld;

/**
 * Reply of alarm trigger set.
 */
public class mcld_ret_alarm_trigger_set extends mcld_ret {
}
