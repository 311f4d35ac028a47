package com.fenletro.cloud.bean.mcld;

/**
 * Reply of reboot.
 */
public class mcld_ret_reboot extends mcld_ret {
}
