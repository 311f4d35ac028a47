package com.fenletro.cloud.bean.mcld;

/**
 * Holder of mcld exdev.
 */
public class mcld_exdev {
	public int[] flag;
	public mcld_humiture_info humiture_info;
	public String id;
	public int key;
	public int model;
	public String name;
	public String nick;
	public int recordtime;
	public int status;
	public int type;
}
