package com.fenletro.cloud.bean.mcld;

/**
 * Reply of devs refresh.
 */
public class mcld_ret_devs_refresh extends mcld_ret {
}
