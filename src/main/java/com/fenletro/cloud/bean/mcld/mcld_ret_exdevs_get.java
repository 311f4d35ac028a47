package com.fenletro.cloud.bean.mcld;

/**
 * Reply of exdevs get.
 */
public class mcld_ret_exdevs_get extends mcld_ret {
}
