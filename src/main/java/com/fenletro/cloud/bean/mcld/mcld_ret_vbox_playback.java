package com.fenletro.cloud.bean.mcld;

/**
 * Reply of vbox playback.
 */
public class mcld_ret_vbox_playback extends mcld_ret {
	public String url;
}
