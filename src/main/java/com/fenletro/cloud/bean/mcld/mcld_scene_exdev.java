package com.fenletro.cloud.bean.mcld;

/**
 * Holder of mcld scene exdev.
 */
public class mcld_scene_exdev {
	public int flag;
	public String id;
	public int key;
	public String name;
	public int type;
}
