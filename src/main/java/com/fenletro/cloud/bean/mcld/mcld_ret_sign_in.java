package com.fenletro.cloud.bean.mcld;

/**
 * Reply of sign in.
 */
public class mcld_ret_sign_in extends mcld_ret {
}
