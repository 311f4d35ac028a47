package com.fenletro.cloud.bean.mcld;

/**
 * Reply of bind email.
 */
public class mcld_ret_bind_email extends mcld_ret {
}
