package com.fenletro.cloud.bean.mcld;

/**
 * Reply of record set.
 */
public class mcld_ret_record_set extends mcld_ret {
}
