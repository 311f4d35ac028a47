package com.fenletro.cloud.bean.mcld;

/**
 * Reply of restore.
 */
public class mcld_ret_restore extends mcld_ret {
}
