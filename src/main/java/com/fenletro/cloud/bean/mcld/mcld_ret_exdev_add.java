package com.fenletro.cloud.bean.mcld;

/**
 * Reply of exdev add.
 */
public class mcld_ret_exdev_add extends mcld_ret {
}
