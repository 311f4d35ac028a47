package com.fenletro.cloud.bean.mcld;

/**
 * Reply of scene set.
 */
public class mcld_ret_scene_set extends mcld_ret {
	public String sn;
}
