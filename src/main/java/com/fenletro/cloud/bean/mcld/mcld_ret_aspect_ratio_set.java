package com.fenletro.cloud.bean.mcld;

/**
 * Reply of aspect ratio set.
 */
public class mcld_ret_aspect_ratio_set extends mcld_ret {
}
