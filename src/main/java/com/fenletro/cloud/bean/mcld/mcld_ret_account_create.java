package com.fenletro.cloud.bean.mcld;

/**
 * Reply of account create.
 */
public class mcld_ret_account_create extends mcld_ret {
}
