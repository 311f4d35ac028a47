package com.fenletro.cloud.bean.mcld;

/**
 * Reply of play segs get.
 */
public class mcld_ret_play_segs_get extends mcld_ret {
	public mcld_cls_segs[] list_cls_segs;
}
