package com.fenletro.cloud.bean.mcld;

/**
 * Reply of curise get.
 */
public class mcld_ret_curise_get extends mcld_ret {
	public mcld_cls_curise_point[] cls_curise_points;
	public int enable;
}
