package com.fenletro.cloud.bean.mcld;

/**
 * Reply of dev del.
 */
public class mcld_ret_dev_del extends mcld_ret {
}
