package com.fenletro.cloud.bean.mcld;

/**
 * Reply of account passwd reset.
 */
public class mcld_ret_account_passwd_reset extends mcld_ret {
}
