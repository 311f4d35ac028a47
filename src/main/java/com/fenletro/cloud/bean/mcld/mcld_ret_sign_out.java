package com.fenletro.cloud.bean.mcld;

/**
 * Reply of sign out.
 */
public class mcld_ret_sign_out extends mcld_ret {
}
