package com.fenletro.cloud.bean.mcld;

/**
 * Reply of exdev discover.
 */
public class mcld_ret_exdev_discover extends mcld_ret {
}
