package com.fenletro.cloud.bean.mcld;

/**
 * Reply of account passwd set.
 */
public class mcld_ret_account_passwd_set extends mcld_ret {
}
