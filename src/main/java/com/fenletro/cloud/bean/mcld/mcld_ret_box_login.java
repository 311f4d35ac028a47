package com.fenletro.cloud.bean.mcld;

/**
 * Reply of box login.
 */
public class mcld_ret_box_login extends mcld_ret {
}
