package com.fenletro.cloud.bean.mcld;

/**
 * Holder of mcld cls net info.
 */
public class mcld_cls_net_info {
	public String mac;
	public String mode;
	public String name;
	public String status;
	public String type;
}
