package com.fenletro.cloud.bean.mcld;

/**
 * Holder of mcld cls ip.
 */
public class mcld_cls_ip {
	public int enable;
	public String gateway;
	public String ip;
	public String mask;
	public String mode;
	public String status;
}
