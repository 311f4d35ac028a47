package com.fenletro.cloud.bean.mcld;

/**
 * Reply of upgrade set.
 */
public class mcld_ret_upgrade_set extends mcld_ret {
}
