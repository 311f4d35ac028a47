package com.fenletro.cloud.bean.mcld;

/**
 * Reply of dev add.
 */
public class mcld_ret_dev_add extends mcld_ret {
}
