package com.fenletro.cloud.bean.mcld;

/**
 * Reply of cam set.
 */
public class mcld_ret_cam_set extends mcld_ret {
}
