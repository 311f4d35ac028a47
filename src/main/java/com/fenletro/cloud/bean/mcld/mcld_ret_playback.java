package com.fenletro.cloud.bean.mcld;

/**
 * Reply of playback.
 */
public class mcld_ret_playback extends mcld_ret {
	public String url;
}
