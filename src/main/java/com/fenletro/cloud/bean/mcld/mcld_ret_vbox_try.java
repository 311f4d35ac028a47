package com.fenletro.cloud.bean.mcld;

/**
 * Reply of vbox try.
 */
public class mcld_ret_vbox_try extends mcld_ret {
}
