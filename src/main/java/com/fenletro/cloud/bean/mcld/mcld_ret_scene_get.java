package com.fenletro.cloud.bean.mcld;

import java.util.List;

/**
 * Reply of scene get.
 */
public class mcld_ret_scene_get extends mcld_ret {
	public String now;
	public List<mcld_scene> scenes;
	public String select;
}
