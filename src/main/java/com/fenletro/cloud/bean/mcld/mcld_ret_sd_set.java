package com.fenletro.cloud.bean.mcld;

/**
 * Reply of sd set.
 */
public class mcld_ret_sd_set extends mcld_ret {
}
