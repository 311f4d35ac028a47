package com.fenletro.cloud.bean.mcld;

/**
 * Holder of mcld cls notify pub filter.
 */
public class mcld_cls_notify_pub_filter {
	public boolean alert;
	public boolean record;
	public boolean snapshot;
}
