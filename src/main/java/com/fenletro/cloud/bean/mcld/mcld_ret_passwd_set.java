package com.fenletro.cloud.bean.mcld;

/**
 * Reply of passwd set.
 */
public class mcld_ret_passwd_set extends mcld_ret {
}
