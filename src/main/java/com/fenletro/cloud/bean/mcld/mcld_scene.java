package com.fenletro.cloud.bean.mcld;

import java.util.List;

/**
 * Holder of mcld scene.
 */
public class mcld_scene {
	public int flag;
	public String name;
	public List<mcld_scene_exdev> scene_exdevs;
}
