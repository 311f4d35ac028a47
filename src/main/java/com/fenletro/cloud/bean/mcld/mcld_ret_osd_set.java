package com.fenletro.cloud.bean.mcld;

/**
 * Reply of osd set.
 */
public class mcld_ret_osd_set extends mcld_ret {
}
