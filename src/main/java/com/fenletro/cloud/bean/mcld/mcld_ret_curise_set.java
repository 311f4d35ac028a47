package com.fenletro.cloud.bean.mcld;

/**
 * Reply of curise set.
 */
public class mcld_ret_curise_set extends mcld_ret {
}
