package com.fenletro.cloud.bean.mcld;

/**
 * Holder of mcld cls wifi.
 */
public class mcld_cls_wifi {
	public int connect;
	public String encrypt;
	public int quality;
	public int signal_level;
	public String ssid;
	public String wps;
}
