package com.fenletro.cloud.bean.mcld;

/**
 * Holder of mcld cls dns.
 */
public class mcld_cls_dns {
	public String dns;
	public int enable;
	public String mode;
	public String secondary_dns;
	public String status;
}
