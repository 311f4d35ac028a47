package com.fenletro.cloud.bean.mcld;

/**
 * Reply of exdev del.
 */
public class mcld_ret_exdev_del extends mcld_ret {
}
