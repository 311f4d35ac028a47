package com.fenletro.cloud.bean.mcld;

/**
 * Reply of cloud set.
 */
public class mcld_ret_cloud_set extends mcld_ret {
}
