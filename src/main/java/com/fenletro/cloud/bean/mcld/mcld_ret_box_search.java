package com.fenletro.cloud.bean.mcld;

/**
 * Reply of box search.
 */
public class mcld_ret_box_search extends mcld_ret {
}
