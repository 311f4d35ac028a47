package com.fenletro.cloud.bean;

/**
 * One step the user took while adding a device.
 */
public class AddDevOperation {
	public String type = "";
	public String title = "";
	public String desc = "";
	public long time;
}
