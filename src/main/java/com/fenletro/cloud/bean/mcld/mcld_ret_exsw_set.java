package com.fenletro.cloud.bean.mcld;

/**
 * Reply of exsw set.
 */
public class mcld_ret_exsw_set extends mcld_ret {
}
