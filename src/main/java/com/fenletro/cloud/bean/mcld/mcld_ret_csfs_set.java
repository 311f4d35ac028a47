package com.fenletro.cloud.bean.mcld;

/**
 * Reply of csfs set.
 */
public class mcld_ret_csfs_set extends mcld_ret {
}
