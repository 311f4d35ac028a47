package com.fenletro.cloud.bean.mcld;

import java.util.List;

/**
 * Request of scene set.
 */
public class mcld_ctx_scene_set extends mcld_ctx {
	public int all;
	public mcld_scene scene;
	public List<mcld_scene> scenes;
	public String select;
}
