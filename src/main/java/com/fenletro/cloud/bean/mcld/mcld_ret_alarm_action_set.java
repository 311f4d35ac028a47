package com.fenletro.cloud.bean.mcld;

/**
 * Reply of alarm action set.
 */
public class mcld_ret_alarm_action_set extends mcld_ret {
}
