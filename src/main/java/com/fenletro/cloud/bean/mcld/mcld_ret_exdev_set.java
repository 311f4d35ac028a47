package com.fenletro.cloud.bean.mcld;

/**
 * Reply of exdev set.
 */
public class mcld_ret_exdev_set extends mcld_ret {
}
