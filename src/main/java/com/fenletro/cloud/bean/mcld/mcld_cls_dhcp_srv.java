package com.fenletro.cloud.bean.mcld;

/**
 * Holder of mcld cls dhcp srv.
 */
public class mcld_cls_dhcp_srv {
	public int enable;
	public String end_ip;
	public String gateway;
	public String start_ip;
}
