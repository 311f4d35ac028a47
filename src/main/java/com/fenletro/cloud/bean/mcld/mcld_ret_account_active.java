package com.fenletro.cloud.bean.mcld;

/**
 * Reply of account active.
 */
public class mcld_ret_account_active extends mcld_ret {
}
