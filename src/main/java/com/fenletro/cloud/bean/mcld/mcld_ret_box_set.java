package com.fenletro.cloud.bean.mcld;

/**
 * Reply of box set.
 */
public class mcld_ret_box_set extends mcld_ret {
}
