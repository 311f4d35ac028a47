package com.fenletro.cloud.bean.mcld;

/**
 * Reply of notification set.
 */
public class mcld_ret_notification_set extends mcld_ret {
}
