package com.fenletro.cloud.bean.mcld;

/**
 * Reply of ubx set.
 */
public class mcld_ret_ubx_set extends mcld_ret {
}
