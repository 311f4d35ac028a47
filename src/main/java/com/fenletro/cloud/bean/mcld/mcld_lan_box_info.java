package com.fenletro.cloud.bean.mcld;

/**
 * Holder of mcld lan box info.
 */
public class mcld_lan_box_info {
	public int connected;
	public String ip;
	public String nick;
	public String sn;
}
