package com.fenletro.cloud.bean.mcld;

/**
 * Reply of name set.
 */
public class mcld_ret_name_set extends mcld_ret {
}
