package com.fenletro.cloud.bean.mcld;

/**
 * Holder of mcld cls curise point.
 */
public class mcld_cls_curise_point {
	public int enable;
	public int index;
	public int x;
	public int y;
}
