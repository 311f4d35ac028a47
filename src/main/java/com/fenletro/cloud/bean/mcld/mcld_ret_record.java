package com.fenletro.cloud.bean.mcld;

/**
 * Reply of record.
 */
public class mcld_ret_record extends mcld_ret {
}
